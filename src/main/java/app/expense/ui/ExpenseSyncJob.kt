/*
 * Suspends while the draft model stores the expense id under selector 3.
 */
package app.expense.ui

class ExpenseSyncJob(
    private val ledgerSource: ExpenseDraftModel,
    private val expenseId: String
) {
    suspend operator fun invoke() { ledgerSource.updateDraft(3, expenseId) }
}
