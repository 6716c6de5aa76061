package com.ixtanor.core.shared;

/**
 * Reservation targets for one canvas, keyed by canvasId.
 */
public final class XpReservationTargets {
    public static final int $stable = 8;
    public String canvasId;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpReservationTarget> targets = n3.s_2.d;
    
    public XpReservationTargets() {
        super();
    }
}
