/*
 * Three workspace tabs, ARRANGE, LEDGER and COLLAB, each with a fixed integer label resource that
 * getLabelRes returns.
 */
package app.jalvenor;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum WorkspaceTab {
    ARRANGE(2131624808),
    LEDGER(2131624807),
    COLLAB(2131624806);

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    /**
     * Set once per constant by the constructor.
     */
    private final int labelRes;

    WorkspaceTab(int labelRes) {
        this.labelRes = labelRes;
    }

    public final int getLabelRes() {
        return this.labelRes;
    }
}
