/*
 * Reservation items for one canvas, with counts named strongCount and weakCount; items starts as a
 * read-only empty list.
 */
package com.ixtanor.core.shared;

public final class XpReservations {
    public static final int $stable = 8;
    public String canvasId;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpReservationItem> items = kotlin.collections.CollectionsKt.emptyList();
    public int strongCount;
    public int weakCount;
    
    public XpReservations() {
        super();
    }
}
