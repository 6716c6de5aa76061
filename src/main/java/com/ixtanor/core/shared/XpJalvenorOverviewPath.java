package com.ixtanor.core.shared;

public final class XpJalvenorOverviewPath {
    public static final int $stable = 8;
    public String segmentKey;
    public String dayId;
    /**
     * The endpoints are occurrence ids, like XpJalvenorOverviewStop.occurrenceId, with the points
     * between them.
     */
    public String fromOccurrenceId;
    public String toOccurrenceId;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpMapPoint> points = kotlin.collections.CollectionsKt.emptyList();
    
    public XpJalvenorOverviewPath() {
        super();
    }
}
