package app.trip.ui2

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.structuralEqualityPolicy
import app.update.AvailableVersion
import app.update.Downloaded
import app.update.RetryableFailure
import app.update.UpdateState

class TripPanelState(initial: TripUiState?) {
    /**
     * Structural equality means writing an equal value triggers no recomposition.
     */
    val currentState = mutableStateOf(initial, structuralEqualityPolicy())
    val pendingState = mutableStateOf<Nothing?>(null, structuralEqualityPolicy())
    val visible = mutableStateOf(false, structuralEqualityPolicy())

    val tripState: TripUiState?
        get() = currentState.value

    fun updateState(state: UpdateState, enabled: Boolean) {
        // While disabled, incoming states are ignored and the last entry stays.
        if (enabled) {
            val next: TripUiState? = when (state) {
                is AvailableVersion -> TripUiState(state.release, TripUiKind.RECOMMENDATION, state.prominent)
                is Downloaded -> if (state.justFinished) {
                    // A just-finished download always replaces the current entry, whatever it was.
                    TripUiState(state.release, TripUiKind.COMPLETION)
                } else {
                    // Keep an existing completion entry only while it refers to the same release
                    tripState?.takeIf { it.kind == TripUiKind.COMPLETION && it.release == state.release }
                }
                is RetryableFailure -> TripUiState(state.release, TripUiKind.FAILURE)
                else -> null
            }
            // Only publish when something other than the shown flag changed
            if (next?.copy(shown = false) != tripState?.copy(shown = false)) {
                currentState.value = next
            }
        }
    }

    fun setVisible(visible: Boolean) {
        this.visible.value = visible
    }

    companion object {
        /**
         * Only the current entry is saved, so visibility starts false again after restore.
         */
        val STATE_SAVER = Saver<TripPanelState, TripUiState>(
            save = { it.tripState },
            restore = { TripPanelState(it) },
        )
    }
}
