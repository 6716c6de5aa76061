/*
 * Suspends until the view model's startObserving call returns.
 */
package app.expense.ui

class RefreshJob(
    private val viewModel: LedgerViewModel
) {
    suspend operator fun invoke() { viewModel.startObserving() }
}
