/*
 * Plain holder linking an occurrence at a named place and day to a trip canvas and a road canvas,
 * with both titles.
 */
package com.ixtanor.core.shared;

public final class XpJalvenorTripLink {
    public static final int $stable = 8;
    public String tripCanvasId;
    public String tripTitle;
    public String roadCanvasId;
    public String roadTitle;
    public String occurrenceId;
    public String dayId;
    public String placeName;
    
    public XpJalvenorTripLink() {
        super();
    }
}
