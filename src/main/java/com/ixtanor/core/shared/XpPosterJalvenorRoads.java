/*
 * Road names for one segment of one day, keyed by dayId and segmentKey; names starts as a
 * read-only empty list.
 */
package com.ixtanor.core.shared;

public final class XpPosterJalvenorRoads {
    public static final int $stable = 8;
    public String dayId;
    public String segmentKey;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<java.lang.String> names = kotlin.collections.CollectionsKt.emptyList();
    
    public XpPosterJalvenorRoads() {
        super();
    }
}
