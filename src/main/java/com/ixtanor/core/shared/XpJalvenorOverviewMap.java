/*
 * Mutable overview of one canvas at a given scope and day, made of stops and the paths between
 * them, plus a missingGeometryCount that starts at 0.
 */
package com.ixtanor.core.shared;

public final class XpJalvenorOverviewMap {
    public static final int $stable = 8;
    public String canvasId;
    public int scope;
    public String dayId;
    /**
     * Both lists default to a shared read-only empty list, so assign a new list rather than adding
     * to it.
     */
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpJalvenorOverviewStop> stops = kotlin.collections.CollectionsKt.emptyList();
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpJalvenorOverviewPath> paths = kotlin.collections.CollectionsKt.emptyList();
    public int missingGeometryCount;
    
    public XpJalvenorOverviewMap() {
        super();
    }
}
