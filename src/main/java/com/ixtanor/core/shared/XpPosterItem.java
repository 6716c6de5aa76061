/*
 * One poster entry: time, name, type, transit details, reservation text, a duration label and a
 * place id.
 */
package com.ixtanor.core.shared;

public final class XpPosterItem {
    public static final int $stable = 8;
    public String time;
    public String name;
    public String subType;
    /**
     * Defaults to the TransportMode.NONE code, and the distance and duration beside it stay null
     * when absent.
     */
    public int transitMode = com.ixtanor.core.shared.TransportMode.NONE.getCode();
    public Double transitDistanceKm;
    public Long transitDurationMinutes;
    public String reservationChannel;
    public String reservationNote;
    public String reservationSuggestion;
    public String durationLabel;
    public String poiId;
    
    public XpPosterItem() {
        super();
    }
}
