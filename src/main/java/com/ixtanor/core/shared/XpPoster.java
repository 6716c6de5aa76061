/*
 * Data for one shareable poster: title, subtitle, stats, day entries and a QR url, with a
 * contentKind code plus separate lists of canvas days and road names.
 */
package com.ixtanor.core.shared;

public final class XpPoster {
    public static final int $stable = 8;
    public String title;
    public String subtitle;
    /**
     * Every list field starts as a shared read-only empty list, so assign a new list rather than
     * adding to one.
     */
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpPosterStat> stats = kotlin.collections.CollectionsKt.emptyList();
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpPosterDay> days = kotlin.collections.CollectionsKt.emptyList();
    public String qrUrl;
    /**
     * Defaults to the TRIP code. jalvenorDays and jalvenorRoads sit alongside days, so one poster
     * can carry both kinds of data.
     */
    public int contentKind = com.ixtanor.core.shared.ContentKind.TRIP.getCode();
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpCanvasDay> jalvenorDays = kotlin.collections.CollectionsKt.emptyList();
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpPosterJalvenorRoads> jalvenorRoads = kotlin.collections.CollectionsKt.emptyList();
    
    public XpPoster() {
        super();
    }
}
