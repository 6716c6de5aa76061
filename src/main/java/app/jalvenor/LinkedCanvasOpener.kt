/*
 * Acts as a (LinkedCanvasNavigation) -> Unit value, so it can be passed wherever a navigation
 * callback is expected. The view models, focus manager, the two mutable states and the navigation
 * lambda are captured once and shared by every call. Only the navigation target differs between
 * calls.
 */
package app.jalvenor

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import app.collab.CollabViewModel
import app.expense.ui.LedgerViewModel
import app.reminder.ReminderViewModel

/**
 * Forwards each LinkedCanvasNavigation to openRef together with the screen state captured
 * here.
 */
class LinkedCanvasOpener(
    private val onOpen: ((LinkedCanvasNavigation) -> Unit)?,
    private val viewModel: CanvasDetailViewModel,
    private val focusManager: FocusManager,
    private val editState: MutableState<LinkedCanvasNavigation?>,
    private val dialogState: MutableState<Boolean>,
    private val ledgerViewModel: LedgerViewModel,
    private val collabViewModel: CollabViewModel,
    private val reservationViewModel: ReminderViewModel,
    private val navigation: () -> Unit,
    private val variant: Int
) : Function1<LinkedCanvasNavigation, Unit> {

    /**
     * Each call runs openRef on the caller's thread. Because editState and dialogState are the
     * same MutableState instances on every call, whatever openRef writes to them is still there on
     * the next call.
     */
    override fun invoke(linkedNavigation: LinkedCanvasNavigation) {
        // Arguments are positional, in openRef's order.
        openRef(
            onOpen,
            viewModel,
            focusManager,
            editState,
            dialogState,
            ledgerViewModel,
            collabViewModel,
            reservationViewModel,
            navigation,
            linkedNavigation
        )
    }
}
