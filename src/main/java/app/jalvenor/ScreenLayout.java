/*
 * Two screen layout choices, FULL and SPLIT, with a Kotlin entries list built once from values()
 * at class load.
 */
package app.jalvenor;

import kotlin.enums.EnumEntries;

public enum ScreenLayout {
    FULL,
    SPLIT;

    ScreenLayout() {
    }

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
