/*
 * Four stages of voice recognition, from IDLE through the permission request and recording to
 * recognizing.
 */
package app.jalvenor;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum RecognitionState {
    IDLE,
    REQUESTING_PERMISSION,
    RECORDING,
    RECOGNIZING;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
