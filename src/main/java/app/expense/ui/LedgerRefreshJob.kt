/*
 * Submits the draft and, only when submitDraft returns a non-null result, passes it to onLoaded
 * and then calls onFinished.
 */
package app.expense.ui

class LedgerRefreshJob(
    private val presenter: ExpenseDraftModel,
    private val onLoaded: NavigationController,
    private val onFinished: FinishCallback
) {
    suspend fun run() {
        // On a null result the job returns without calling either callback.
        val loaded = presenter.submitDraft() ?: return
        onLoaded.invoke(loaded)
        onFinished.invoke()
    }
}
