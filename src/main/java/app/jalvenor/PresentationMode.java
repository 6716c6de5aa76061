/*
 * Three presentation choices, SHEET, PANES and OVERLAY, with a Kotlin entries list built once from
 * values().
 */
package app.jalvenor;

import kotlin.enums.EnumEntries;

public enum PresentationMode {
    SHEET,
    PANES,
    OVERLAY;

    PresentationMode() {}

    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
