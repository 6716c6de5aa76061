/*
 * One day row on a poster: index, date, title, summary, city, weather and temperature text, a
 * colour, a transfer flag and the day's items.
 */
package com.ixtanor.core.shared;

public final class XpPosterDay {
    public static final int $stable = 8;
    public int index;
    public String date;
    public String title;
    public String summary;
    public String cityPill;
    public String weatherIcon;
    public String weatherText;
    public String tempRange;
    public boolean isTransfer;
    public String color;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpPosterItem> items = kotlin.collections.CollectionsKt.emptyList();
    
    public XpPosterDay() {
        super();
    }
}
