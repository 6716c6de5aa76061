/*
 * Builds at class load a table indexed by LedgerSyncStatus ordinal that gives PENDING, SAVING,
 * FAILED and CONFLICT the case numbers 1 to 4 for a switch; any other status keeps 0.
 */
package app.expense.ui;

import com.ixtanor.core.shared.LedgerSyncStatus;

// Switch table that maps enum ordinals to case numbers.
public abstract class SyncStatusSwitchMap {
    public static final int[] $SwitchMap$com$travelagent$core$shared$LedgerSyncStatus;

    static {
        int[] iArr = new int[LedgerSyncStatus.values().length];
        try {
            // A NoSuchFieldError, raised when the enum lacks this constant at run time, is ignored
            // so the other entries are still filled.
            iArr[LedgerSyncStatus.PENDING.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[LedgerSyncStatus.SAVING.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            iArr[LedgerSyncStatus.FAILED.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            iArr[LedgerSyncStatus.CONFLICT.ordinal()] = 4;
        } catch (NoSuchFieldError unused4) {
        }
        $SwitchMap$com$travelagent$core$shared$LedgerSyncStatus = iArr;
    }
}
