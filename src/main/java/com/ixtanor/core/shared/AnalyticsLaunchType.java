/*
 * Launch types cold and warm, each carrying a fixed integer code (1 or 2) that getCode returns.
 */
package com.ixtanor.core.shared;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AnalyticsLaunchType {
    COLD(1),
    WARM(2);

    private final int code;

    /**
     * Built once from values(), so getEntries returns the same list, in declaration order, on
     * every call.
     */
    private static final EnumEntries<AnalyticsLaunchType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    AnalyticsLaunchType(int code) {
        this.code = code;
    }

    public static EnumEntries<AnalyticsLaunchType> getEntries() {
        return $ENTRIES;
    }

    public final int getCode() {
        return this.code;
    }
}
