/*
 * Sets draft field 6 to today's date text when enabled, or to an empty string when not.
 */
package app.expense.ui

import app.ledger.ui.LedgerUiHelpers

class SendBoolFlagJob(
    private val presenter: ExpenseDraftModel,
    private val enabled: Boolean
) {
    suspend fun run() {
        presenter.updateDraft(6, if (enabled) LedgerUiHelpers.todayDateText() else "")
    }
}
