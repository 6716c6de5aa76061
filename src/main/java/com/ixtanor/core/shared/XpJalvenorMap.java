/*
 * Holds the map points for one segment, keyed by a day id and a segment key; points starts as a
 * read-only empty list.
 */
package com.ixtanor.core.shared;

public final class XpJalvenorMap {
    public static final int $stable = 8;
    public String dayId;
    public String segmentKey;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpMapPoint> points = kotlin.collections.CollectionsKt.emptyList();
    
    public XpJalvenorMap() {
        super();
    }
}
