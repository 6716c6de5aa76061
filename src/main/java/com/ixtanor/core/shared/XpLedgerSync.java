/*
 * Ledger sync state: a server update time in milliseconds and a status code that starts at
 * LedgerSyncStatus.UNKNOWN.
 */
package com.ixtanor.core.shared;

public final class XpLedgerSync {
    public static final int $stable = 8;
    public long serverUpdatedAtMs;
    public int status = com.ixtanor.core.shared.LedgerSyncStatus.UNKNOWN.getCode();
    
    public XpLedgerSync() {
        super();
    }
}
