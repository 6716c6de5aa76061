/*
 * Deletes the expense through the draft model. Only when that returns a ledger does it pass the
 * ledger on and then call the completion callback.
 */
package app.expense.ui

import com.ixtanor.core.shared.XpLedger

class LedgerAwardJob(
    private val ledgerSource: ExpenseDraftModel,
    private val ledgerRepository: (XpLedger) -> Unit,
    private val onDone: FinishCallback
) {
    suspend operator fun invoke() {
        val ledger = ledgerSource.deleteExpense() ?: return
        ledgerRepository(ledger)
        onDone()
    }
}
