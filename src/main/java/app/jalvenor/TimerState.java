package app.jalvenor;

import kotlin.enums.EnumEntries;

public enum TimerState {
    HIDDEN,
    HOLD,
    COUNTING;

    TimerState() {
    }

    /**
     * Entries follow declaration order; reordering HIDDEN, HOLD and COUNTING changes ordinals.
     */
    private static final EnumEntries $ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
