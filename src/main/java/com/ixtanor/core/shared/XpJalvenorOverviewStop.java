/*
 * One stop on an overview map, with its day, ordinal, occurrence id, name and flags; mapPoint is
 * never null at creation, starting as a new XpGeo.
 */
package com.ixtanor.core.shared;

public final class XpJalvenorOverviewStop {
    public static final int $stable = 8;
    public String dayId;
    public int dayIndex;
    public String occurrenceId;
    public String name;
    public int ordinal;
    @org.jetbrains.annotations.NotNull()
    public com.ixtanor.core.shared.XpGeo mapPoint = new com.ixtanor.core.shared.XpGeo();
    public int flags;
    
    public XpJalvenorOverviewStop() {
        super();
    }
}
