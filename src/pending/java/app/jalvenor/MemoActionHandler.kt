/*
 * Zero-argument callback that dispatches on a fixed action code: codes 0 to 4 each call one
 * JalvenorViewModel method and then update the shared holder, through TokenSuccessState for codes
 * 0 and 1 and directly for codes 2 to 4.
 */
package app.jalvenor

import androidx.compose.runtime.MutableState

class MemoActionHandler(
    private val viewModel: JalvenorViewModel,
    private val state: MutableState<Any?>,
    private val action: Int
) : Function0<Unit> {
    override fun invoke() {
        when (action) {
            0 -> {
                viewModel.reloadJalvenor()
                TokenSuccessState.setStateFlag(state, true)
            }

            1 -> {
                viewModel.resetStopActionState()
                TokenSuccessState.setStateFlag(state, false)
            }

            2 -> {
                viewModel.clearPendingExtension()
                state.value = false
            }

            3 -> {
                // pendingCallback is read once and invoked only when it is non-null, but state
                // becomes true in either case.
                val callback = viewModel.pendingCallback
                callback?.invoke()
                state.value = true
            }
            4 -> {
                viewModel.resetStopActionState()
                state.value = null
            }
            else ->  {
                // Any code other than 0 to 4 passes the holder's current value to setCity as a
                // String.
                val options = durationOptions
                viewModel.setCity(state.value as String?)
            }
        }
    }
}
