/*
 * Collaboration state for one place on one day: who signed up, who checked in and who has not,
 * plus flags for the current user and whether check-in is open.
 */
package com.ixtanor.core.shared;

public final class XpPoiCollab {
    public static final int $stable = 8;
    public String poiId;
    public int dayIndex;
    public boolean meSigned;
    public boolean meCheckedIn;
    public boolean canCheckIn;
    /**
     * All three people lists start read-only and empty.
     */
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpCollabPerson> signups = kotlin.collections.CollectionsKt.emptyList();
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpCollabCheckin> checkins = kotlin.collections.CollectionsKt.emptyList();
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpCollabPerson> notCheckedIn = kotlin.collections.CollectionsKt.emptyList();
    public boolean checkinWindowOpen;
    
    public XpPoiCollab() {
        super();
    }
}
