/*
 * Sends the given text to draft field 5 through updateDraft.
 */
package app.expense.ui

class RequestPhaseFiveJob(
    private val presenter: ExpenseDraftModel,
    private val name: String
) {
    suspend fun run() {
        presenter.updateDraft(5, name)
    }
}
