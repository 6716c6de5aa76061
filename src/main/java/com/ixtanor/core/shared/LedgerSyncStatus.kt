/*
 * Decodes integer ledger-sync codes into states; any unrecognized code maps to UNKNOWN.
 */
package com.ixtanor.core.shared

/** 账本同步状态。 */
enum class LedgerSyncStatus(val code: Int) {
    UNKNOWN(0),
    SYNCED(1),
    PENDING(2),
    SAVING(3),
    FAILED(4),
    CONFLICT(5);

    companion object {
        fun from(code: Int): LedgerSyncStatus = entries.firstOrNull { it.code == code } ?: UNKNOWN
    }
}
