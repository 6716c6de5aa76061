/*
 * Builds two ordinal-indexed tables at class load: one maps LedgerSyncStatus UNKNOWN and SYNCED to
 * cases 1 and 2, the other maps CoreErrorCategory READ_DENIED and NOT_FOUND_OR_GONE to 1 and 2.
 * Other constants stay 0, which a switch over these tables reaches through its default branch.
 */
package app.expense.ui;

import com.ixtanor.core.shared.CoreErrorCategory;
import com.ixtanor.core.shared.LedgerSyncStatus;

// Switch tables that map enum ordinals to case numbers.
public abstract class SyncSwitchMaps {
    public static final int[] $SwitchMap$com$travelagent$core$shared$LedgerSyncStatus;
    public static final int[] $SwitchMap$com$travelagent$core$shared$CoreErrorCategory;

    static {
        // Sized by values().length, so each ordinal indexes inside the array.
        int[] iArr = new int[LedgerSyncStatus.values().length];
        try {
            iArr[LedgerSyncStatus.UNKNOWN.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[LedgerSyncStatus.SYNCED.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        $SwitchMap$com$travelagent$core$shared$LedgerSyncStatus = iArr;
        int[] iArr2 = new int[CoreErrorCategory.values().length];
        try {
            iArr2[CoreErrorCategory.READ_DENIED.ordinal()] = 1;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            iArr2[CoreErrorCategory.NOT_FOUND_OR_GONE.ordinal()] = 2;
        } catch (NoSuchFieldError unused4) {
        }
        $SwitchMap$com$travelagent$core$shared$CoreErrorCategory = iArr2;
    }
}
