/*
 * Runs the view model's pending action if one is set, clears focus, then selects the target pane,
 * or ARRANGE when the view model does not currently offer that pane.
 */
package app.jalvenor

import androidx.compose.ui.focus.FocusManager

class ArrangeStateLambda(
    private val viewModel: CanvasDetailViewModel,
    private val focusManager: FocusManager,
    private val targetState: WorkspaceTab,
    private val kind: Int,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.pendingAction?.invoke()
        focusManager.clearFocus()
        viewModel.selectedPaneState.value =
            if (targetState in viewModel.availablePanes()) targetState else WorkspaceTab.ARRANGE
    }
}
