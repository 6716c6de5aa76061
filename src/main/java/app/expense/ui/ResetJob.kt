/*
 * Suspends until the view model's refreshLedger call returns.
 */
package app.expense.ui

class ResetJob(
    private val viewModel: LedgerViewModel
) {
    suspend operator fun invoke() { viewModel.refreshLedger() }
}
