package app.expense.ui

import app.ui.callbacks.SwitchLambda

class LedgerRefreshJob(
    private val presenter: ExpenseDraftModel,
    private val onLoaded: SwitchLambda,
    private val onFinished: FinishCallback
) {
    suspend fun run() {
        // A null result skips both callbacks; onLoaded always runs before onFinished.
        val loaded = presenter.submitDraft() ?: return
        onLoaded.invoke(loaded)
        onFinished.invoke()
    }
}
