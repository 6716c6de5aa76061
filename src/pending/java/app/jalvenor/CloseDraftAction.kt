package app.jalvenor

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

/**
 * Close action: toggles the split layout, or clears the selection and then either clears the
 * map target or drops focus and schedules leaving the canvas.
 */
class CloseDraftAction(
    private val clearSelection: Boolean,
    private val draft: CanvasDetailViewModel,
    private val dialogState: FocusManager,
    private val selectionState: MutableState<Any?>,
    private val navigator: LedgerViewModel,
    private val refresher: CollabViewModel,
    private val scope: ReminderViewModel,
    private val onConfirm: (Any?) -> Unit,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        when {
            // With clearSelection set, only the split layout toggles and the selection is left
            // untouched.
            clearSelection -> draft.toggleSplitLayout()
            else -> {
                selectionState.value = null
                // With a map target set, a close only clears that target, and leaving the canvas
                // takes another close.
                when (draft.getMapTarget()) {
                    null -> {
                        // Focus is dropped before the leave action is scheduled.
                        dialogState.clearFocus()
                        draft.scheduleAction(
                            LeaveCanvasAction(draft, navigator, refresher, scope, onConfirm, onDismiss, selectionState, 2),
                        )
                    }
                    else -> draft.clearMapTarget()
                }
            }
        }
    }
}
