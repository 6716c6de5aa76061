/*
 * Groups the trip links for one canvas id; items begins as a read-only empty list, to be replaced
 * rather than appended to.
 */
package com.ixtanor.core.shared;

public final class XpJalvenorTripLinks {
    public static final int $stable = 8;
    public String canvasId;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpJalvenorTripLink> items = kotlin.collections.CollectionsKt.emptyList();
    
    public XpJalvenorTripLinks() {
        super();
    }
}
