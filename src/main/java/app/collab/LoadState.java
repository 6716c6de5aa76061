/*
 * Lists four load phases; their declaration order sets the ordinals that LoadStateOrdinals reads.
 */
package app.collab;

import kotlin.enums.EnumEntries;

public enum LoadState {
    IDLE,
    LOADING,
    READY,
    FAILED;

    private static final EnumEntries $ENTRIES
            = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
