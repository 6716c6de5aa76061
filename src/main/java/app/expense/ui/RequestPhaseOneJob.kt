/*
 * Sends the given text to draft field 1 through updateDraft.
 */
package app.expense.ui

class RequestPhaseOneJob(
    private val presenter: ExpenseDraftModel,
    private val name: String
) {
    suspend fun run() {
        presenter.updateDraft(1, name)
    }
}
