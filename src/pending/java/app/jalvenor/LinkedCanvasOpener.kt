package app.jalvenor

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import app.collab.CollabViewModel
import app.expense.ui.LedgerViewModel
import com.ixtanor.ui.reservations.ReservationQueryViewModel

/**
 * Forwards each LinkedCanvasNavigation to openLinkedCanvas together with the screen state captured
 * here.
 */
class LinkedCanvasOpener(
    private val onOpen: (String) -> Unit,
    private val viewModel: CanvasDetailViewModel,
    private val focusManager: FocusManager,
    private val editState: MutableState<Boolean>,
    private val dialogState: MutableState<Boolean>,
    private val ledgerViewModel: LedgerViewModel,
    private val collabViewModel: CollabViewModel,
    private val reservationViewModel: ReservationQueryViewModel,
    private val navigation: () -> Unit,
    private val variant: Int
) : Function1<LinkedCanvasNavigation, Unit> {

    override fun invoke(linkedNavigation: LinkedCanvasNavigation) {
        // Arguments are positional, and editState and dialogState share a type, so swapping them
        // would still compile.
        openLinkedCanvas(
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
