/*
 * One reminder: id, place, city, channel, release time, status, and optional bookable-from and
 * remind-at times in milliseconds.
 */
package com.ixtanor.core.shared;

public final class XpReminderItem {
    public static final int $stable = 8;
    public long id;
    public String poiName;
    public String city;
    public String channelName;
    public String releaseTime;
    public Long bookableFromMs;
    public Long remindAtMs;
    public String status;
    
    public XpReminderItem() {
        super();
    }
}
