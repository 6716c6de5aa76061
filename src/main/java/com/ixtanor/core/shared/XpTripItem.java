/*
 * One item in a trip day: place details, a time window in minutes, two map positions, the leg to
 * the next item, memo, lock and draft state, and reservation details.
 */
package com.ixtanor.core.shared;

public final class XpTripItem {
    public static final int $stable = 8;
    public String routeItemId;
    public String name;
    public String subType;
    public String city;
    /**
     * Boxed times and durations are null when unknown; a value of 0 is a real count of minutes,
     * not a missing one.
     */
    public Long startMinutes;
    public Long endMinutes;
    public Long durationMinutes;
    public String tel;
    public String imageUrl;
    public Double rating;
    public Double cost;
    public String address;
    public String description;
    @org.jetbrains.annotations.NotNull()
    public com.ixtanor.core.shared.XpGeo mapPoint = new com.ixtanor.core.shared.XpGeo();
    @org.jetbrains.annotations.NotNull()
    public com.ixtanor.core.shared.XpGeo routePoint = new com.ixtanor.core.shared.XpGeo();
    /**
     * Defaults to the TransportMode.NONE code, and nextIsEstimate defaults to false, so an unset
     * leg reads as no transport.
     */
    public int nextMode = com.ixtanor.core.shared.TransportMode.NONE.getCode();
    public Long nextDurationMinutes;
    public Double nextDistanceKm;
    public boolean nextIsEstimate;
    public boolean locked;
    public boolean hasUserMemo;
    public String memoEditorInitial;
    public boolean reservationRequired;
    public String reservationDeadline;
    public String reservationChannelName;
    public String reservationMethod;
    public String reservationH5Url;
    public String reservationTips;
    public String openTimeText;
    public boolean reservationBooked;
    public int draftStatus = com.ixtanor.core.shared.DraftStatus.NONE.getCode();
    
    public XpTripItem() {
        super();
    }
}
