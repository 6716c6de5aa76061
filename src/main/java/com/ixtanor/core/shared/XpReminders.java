/*
 * The reminder items for one canvas id; items starts as a read-only empty list.
 */
package com.ixtanor.core.shared;

public final class XpReminders {
    public static final int $stable = 8;
    public String canvasId;
    @org.jetbrains.annotations.NotNull()
    public java.util.List<com.ixtanor.core.shared.XpReminderItem> items = kotlin.collections.CollectionsKt.emptyList();
    
    public XpReminders() {
        super();
    }
}
