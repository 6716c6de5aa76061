/*
 * Leg between the stops numbered fromStop and toStop, with optional distance and duration, plus
 * completed and current flags.
 */
package com.ixtanor.core.shared;

public final class XpRbSegment {
    public static final int $stable = 8;
    public String segmentKey;
    public int fromStop;
    public int toStop;
    public Double distanceKm;
    public Long durationMinutes;
    public boolean completed;
    public boolean current;
    
    public XpRbSegment() {
        super();
    }
}
