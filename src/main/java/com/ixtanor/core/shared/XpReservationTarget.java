/*
 * A place, given by id and name, and a day index, held as one reservation target.
 */
package com.ixtanor.core.shared;

public final class XpReservationTarget {
    public static final int $stable = 8;
    public String poiId;
    public String poiName;
    public int dayIndex;
    
    public XpReservationTarget() {
        super();
    }
}
