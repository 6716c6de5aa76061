/*
 * One set of place search results, tagged with a search id and a city; items starts as a read-only
 * empty list.
 */
package com.ixtanor.core.shared;

public final class XpPoiSearch {
    public static final int $stable = 8;
    public String searchId;
    public String city;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpPoiSearchItem> items = kotlin.collections.CollectionsKt.emptyList();
    
    public XpPoiSearch() {
        super();
    }
}
