/*
 * Three phases, DAY, DUSK and NIGHT, with a shared CollabViewModel companion instance.
 */
package app.trip.ui2;

import kotlin.enums.EnumEntries;

public enum DayPhase {
    DAY,
    DUSK,
    NIGHT;

    private static final EnumEntries $ENTRIES = Y2.o_2.n(values());
    public static final CollabViewModel Companion = new CollabViewModel();
}
