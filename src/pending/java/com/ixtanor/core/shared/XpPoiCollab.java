package com.ixtanor.core.shared;

/**
 * Per-POI collaboration state for one day: signups, checkins and people not checked in, plus the
 * me flags.
 */
public final class XpPoiCollab {
    public static final int $stable = 8;
    public String poiId;
    public int dayIndex;
    public boolean meSigned;
    public boolean meCheckedIn;
    public boolean canCheckIn;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpCollabPerson> signups = n3.s_2.d;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpCollabCheckin> checkins = n3.s_2.d;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpCollabPerson> notCheckedIn = n3.s_2.d;
    public boolean checkinWindowOpen;
    
    public XpPoiCollab() {
        super();
    }
}
