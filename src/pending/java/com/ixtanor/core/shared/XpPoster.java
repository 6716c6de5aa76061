package com.ixtanor.core.shared;

public final class XpPoster {
    public static final int $stable = 8;
    public String title;
    public String subtitle;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpPosterStat> stats = n3.s_2.d;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpPosterDay> days = n3.s_2.d;
    public String qrUrl;
    /**
     * Defaults to the TRIP code. jalvenorDays and jalvenorRoads sit alongside days, so one poster
     * can carry both kinds of data.
     */
    public int contentKind = com.ixtanor.core.shared.ContentKind.TRIP.getCode();
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpCanvasDay> jalvenorDays = n3.s_2.d;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpPosterJalvenorRoads> jalvenorRoads = n3.s_2.d;
    
    public XpPoster() {
        super();
    }
}
