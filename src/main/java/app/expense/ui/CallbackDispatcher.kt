/*
 * A one-argument callback that routes a value from the UI into the draft model by launching a job
 * on the given scope. The job depends on kind: 0 handles a boolean flag, 1 an ISO string, and any
 * other value JPEG bytes.
 */
package app.expense.ui

import kotlinx.coroutines.launch

class CallbackDispatcher(
    private val kind: Int,
    private val presenter: ExpenseDraftModel,
    private val scope: AppScope
) : (Any?) -> Unit {
    /**
     * This constructor fixes kind to 2, so every call takes the JPEG branch.
     */
    constructor(scope: AppScope, presenter: ExpenseDraftModel) : this(2, presenter, scope)

    /**
     * p1 must have the runtime type that kind expects, or the cast throws ClassCastException
     * before anything is launched.
     */
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val flag = p1 as Boolean
                // Flag and date edits are dropped while the model is saving.
                if (presenter.saving.not()) scope.launch { SendBoolFlagJob(presenter, flag).run() }
            }

            1 -> {
                val iso = p1 as String
                if (presenter.saving.not()) scope.launch { SendIsoJob(presenter, iso).run() }
            }

            else -> {
                val jpeg = p1 as ByteArray
                // The JPEG upload is launched even while saving, because this branch does not
                // check saving.
                scope.launch(block = JpegUploadCoroutine(presenter, jpeg, null))
            }
        }
    }
}
