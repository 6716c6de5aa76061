/*
 * Runs one suspending repository call that begins the manual-create expense attempt with an empty
 * list.
 */
package app.expense.ui

class CreateManualExpenseCoroutine(private val repository: LedgerPortalRepository) {
    suspend fun run() = repository.beginAttempt("expense.manual_create", "miniprogram_expense", emptyList())
}
