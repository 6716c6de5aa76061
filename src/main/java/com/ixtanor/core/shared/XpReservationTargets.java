/*
 * The reservation targets for one canvas id; targets starts as a read-only empty list.
 */
package com.ixtanor.core.shared;

public final class XpReservationTargets {
    public static final int $stable = 8;
    public String canvasId;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpReservationTarget> targets = kotlin.collections.CollectionsKt.emptyList();
    
    public XpReservationTargets() {
        super();
    }
}
