/*
 * Three timer states, HIDDEN, HOLD and COUNTING, with a Kotlin entries list built once from
 * values().
 */
package app.jalvenor;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TimerState {
    HIDDEN,
    HOLD,
    COUNTING;

    TimerState() {
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
