/*
 * Suspends while the view model commits this draft model.
 */
package app.expense.ui

class LoadExpenseCoroutine(
    private val viewModel: LedgerViewModel,
    private val expenseState: ExpenseDraftModel,
) {
    suspend fun run() = viewModel.commitExpenseDraft(expenseState)
}
