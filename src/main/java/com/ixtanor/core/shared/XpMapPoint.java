/*
 * Latitude and longitude pair stored as doubles, both defaulting to 0.
 */
package com.ixtanor.core.shared;

public final class XpMapPoint {
    public static final int $stable = 8;
    public double lat;
    public double lng;
    
    public XpMapPoint() {
        super();
    }
}
