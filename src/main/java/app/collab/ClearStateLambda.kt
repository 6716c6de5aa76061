/*
 * Sets the view model's pending state to null when invoked, and every kind does the same thing.
 */
package app.collab

class ClearStateLambda(val viewModel: CollabViewModel, val kind: Int) : Function0<Unit> {

    override fun invoke() {
        when (kind) {
            0 -> viewModel.pendingState.value = null
            else -> viewModel.pendingState.value = null
        }
    }
}
