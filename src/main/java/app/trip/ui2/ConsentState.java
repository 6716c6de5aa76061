/*
 * Five consent states whose ordinals follow declaration order, from CHECKING at 0 to ALLOWED at 4.
 */
package app.trip.ui2;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum ConsentState {
    CHECKING,
    CONSENT,
    SAVING,
    DECLINED,
    ALLOWED;

    private static final /* synthetic */ EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
