package com.ixtanor.core.shared;

public final class XpJalvenorOverviewMap {
    public static final int $stable = 8;
    public String canvasId;
    /**
     * scope is a raw int. missingGeometryCount is an int kept beside stops and paths and is not
     * derived here.
     */
    public int scope;
    public String dayId;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpJalvenorOverviewStop> stops = n3.s_2.d;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpJalvenorOverviewPath> paths = n3.s_2.d;
    public int missingGeometryCount;
    
    public XpJalvenorOverviewMap() {
        super();
    }
}
