/*
 * Reservation details for one place: whether booking is required and through which channel, both
 * stored as integer codes, plus method, timing, tips, app and web targets, and a found flag.
 */
package com.ixtanor.core.shared;

public final class XpReservationItem {
    public static final int $stable = 8;
    public String poiId;
    public int required = com.ixtanor.core.shared.ReservationRequired.NOT_REQUIRED.getCode();
    public int channelKind = com.ixtanor.core.shared.ReservationChannel.NONE.getCode();
    public String channelName;
    public String method;
    public String releaseTime;
    public Long advanceDays;
    public String tips;
    public String appId;
    public String appPath;
    public String h5Url;
    public Long bookableFromMs;
    public String granularity;
    public boolean found;
    
    public XpReservationItem() {
        super();
    }
    
    /**
     * Maps channelKind back through ReservationChannel.Companion.from; the field defaults to the
     * ReservationChannel.NONE code.
     */
    public final com.ixtanor.core.shared.ReservationChannel getChannel() {
        return com.ixtanor.core.shared.ReservationChannel.Companion.from(channelKind);
    }
    
    /**
     * Same mapping for required, which defaults to the ReservationRequired.NOT_REQUIRED code.
     */
    public final com.ixtanor.core.shared.ReservationRequired getRequiredKind() {
        return com.ixtanor.core.shared.ReservationRequired.Companion.from(required);
    }
}
