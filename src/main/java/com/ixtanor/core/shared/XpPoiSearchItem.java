/*
 * A single search hit with a name, address, city and type; a null rating means none was given, and
 * mapPoint is never null at creation.
 */
package com.ixtanor.core.shared;

public final class XpPoiSearchItem {
    public static final int $stable = 8;
    public String name;
    public String address;
    public String city;
    public String subType;
    public Double rating;
    @org.jetbrains.annotations.NotNull()
    public com.ixtanor.core.shared.XpGeo mapPoint = new com.ixtanor.core.shared.XpGeo();
    
    public XpPoiSearchItem() {
        super();
    }
}
