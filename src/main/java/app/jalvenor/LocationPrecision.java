/*
 * Two choices of location precision, PRECISE and APPROXIMATE.
 */
package app.jalvenor;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LocationPrecision {
    PRECISE,
    APPROXIMATE;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
