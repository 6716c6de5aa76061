/*
 * One stop with name, occurrence, route item and place ids, city, role, memo, an optional duration
 * and flags for lodging area, administrative and editable activity.
 */
package com.ixtanor.core.shared;

public final class XpRbStop {
    public static final int $stable = 8;
    public String name;
    public String occurrenceId;
    public String routeItemId;
    public String placeRef;
    @org.jetbrains.annotations.NotNull()
    public com.ixtanor.core.shared.XpGeo mapPoint = new com.ixtanor.core.shared.XpGeo();
    @org.jetbrains.annotations.NotNull()
    public com.ixtanor.core.shared.XpGeo routePoint = new com.ixtanor.core.shared.XpGeo();
    public boolean lodgingIsArea;
    public boolean isAdministrative;
    public boolean editableActivity;
    public String city;
    public String role;
    public String memo;
    public Long durationMinutes;
    
    public XpRbStop() {
        super();
    }
}
