/*
 * Coroutine body that hands one code string to the draft model through updateField.
 */
package app.expense.ui

class ApplyCodeJob(
    private val presenter: ExpenseDraftModel,
    private val code: String
) {
    suspend fun run() {
        presenter.updateField(code)
    }
}
