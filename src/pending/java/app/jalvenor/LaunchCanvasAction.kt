/*
 * Click handler that finishes leaving the canvas through commitLeave, passing the detail,
 * collaboration, ledger and reminder view models and both callbacks. Mode 0 clears the draft state
 * and commits at once. Any other mode first loads the canvas in the view model's scope and commits
 * from the loaded callback.
 */
package app.jalvenor

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

private class LaunchCanvasAction(
    private val viewModel: CanvasDetailViewModel,
    private val ledgerViewModel: LedgerViewModel,
    private val collabViewModel: CollabViewModel,
    private val reservationViewModel: ReminderViewModel,
    private val onOpenCanvas: (String) -> Unit,
    private val onDone: () -> Unit,
    private val leaving: MutableState<Boolean>,
    private val mode: Int,
) : (() -> Unit) {
    override fun invoke() {
        when (mode) {
            0 -> {
                // Only this branch clears draftState, and it does so before commitLeave runs.
                viewModel.draftState.value = null
                commitLeave(
                    leaving,
                    viewModel,
                    collabViewModel,
                    ledgerViewModel,
                    reservationViewModel,
                    onDone,
                    onOpenCanvas,
                )
            }
            else -> {
                val onLoaded: () -> Unit = {
                    commitLeave(
                        leaving,
                        viewModel,
                        collabViewModel,
                        ledgerViewModel,
                        reservationViewModel,
                        onDone,
                        onOpenCanvas,
                    )
                }
                // invoke returns right after launching; commitLeave runs later, if and when
                // loadCanvas invokes onLoaded.
                viewModel.viewModelScope.launch {
                    viewModel.loadCanvas(onLoaded)
                }
            }
        }
    }
}
