package app.jalvenor

import androidx.compose.runtime.MutableState

/** Clears the pending leave and the view model's draft state. */
private class CancelLeaveAction(
    private val viewModel: CanvasDetailViewModel,
    private val leaveState: MutableState<Boolean?>,
) : () -> Unit {
    /**
     * Sets null rather than false, so neither leave outcome stays recorded.
     */
    override fun invoke() {
        leaveState.value = null
        viewModel.draftState.value = null
    }
}
