/*
 * Wraps finishLeave in a no-argument callback that captures every view model and state, so the
 * leave steps run only when the callback fires.
 */
package app.jalvenor

import androidx.compose.runtime.MutableState
import app.collab.CollabViewModel
import app.expense.ui.LedgerViewModel
import app.reservations.ReservationQueryViewModel

private fun leaveCanvasAction(
    viewModel: CanvasDetailViewModel,
    expense: LedgerViewModel,
    collab: CollabViewModel,
    reservations: ReservationQueryViewModel,
    onLeave: (Any?) -> Unit,
    onBack: () -> Unit,
    hasLeft: MutableState<Boolean>
): () -> Unit {
    return {
        finishLeave(viewModel, expense, collab, reservations, onLeave, onBack, hasLeft)
        Unit
    }
}
