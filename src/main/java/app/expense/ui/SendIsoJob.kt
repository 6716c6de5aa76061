/*
 * Writes the given ISO string unchanged into draft field 6.
 */
package app.expense.ui

class SendIsoJob(
    private val presenter: ExpenseDraftModel,
    private val iso: String
) {
    suspend fun run() {
        presenter.updateDraft(6, iso)
    }
}
