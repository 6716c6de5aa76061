/*
 * Three seek targets, a segment, the start and the end, with an entries list built once.
 */
package app.jalvenor;

import kotlin.enums.EnumEntries;

public enum SeekTarget {
    SEGMENT,
    TO_START,
    TO_END;

    SeekTarget() {
    }

    private static final EnumEntries $ENTRIES = Y2.o_2.n(values());
}
