/*
 * Three time display choices, with an entries list built once; getEntries returns that same
 * instance on every call.
 */
package app.jalvenor;

import kotlin.enums.EnumEntries;

/** Отображение времени: ничего, время, длительность. */
public enum TimeMode {
    NONE, TIME, DURATION;

    private static final EnumEntries $ENTRIES = Y2.o_2.n(values());
    
    public static EnumEntries getEntries() { return $ENTRIES; }
}
