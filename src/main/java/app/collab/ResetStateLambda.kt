/*
 * Updates a shared three-state flag, and sometimes the view model's error state, based on kind.
 * Kinds 3 and 4 set null or false, but only while no action is in progress. Kinds 0, 1, 2 and 5
 * clear the error and then set true. Any other kind sets null, then clears the error.
 */
package app.collab

import androidx.compose.runtime.MutableState

class ResetStateLambda(val viewModel: CollabViewModel, val flag: MutableState<Boolean?>, val kind: Int) : Function0<Unit> {

    override fun invoke() {
        when (kind) {
            3 -> {
                if (!viewModel.isActionInProgress()) {
                    flag.value = null
                }
            }

            4 -> {
                if (!viewModel.isActionInProgress()) {
                    flag.value = false
                }
            }

            0, 1, 2, 5 -> {
                viewModel.setErrorState(null)
                flag.value = true
            }

            else -> {
                flag.value = null
                viewModel.setErrorState(null)
            }
        }
    }
}
