/*
 * Confirms a pending canvas switch from parking. It clears the pending marker, then calls
 * installCanvas with the parking, navigation and UI state it holds. That call happens only when a
 * consent gate exists and reports consent for the switch's generation, target and source.
 */
package app.jalvenor

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.CoreClientApi

private class ResolveParkingAction(
    private val gate: ConsentGate?,
    private val pendingSwitch: PendingSwitch,
    private val pendingState: MutableState<String?>,
    private val parkingViewModel: ParkingViewModel,
    private val leaving: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val client: CoreClientApi,
    private val parkingId: String,
    private val context: Context,
    private val onLeave: () -> Unit,
    private val scrollAnchor: MutableState<JalvenorScrollAnchor?>,
    private val onOpenCanvas: (String) -> Unit,
    private val onDone: () -> Unit,
) : (() -> Unit) {
    override fun invoke() {
        // Clear the pending marker before the consent check.
        pendingState.value = null
        // A local copy lets the null check narrow the type for the calls below.
        val currentGate = gate
        // Without a gate or without consent, invoke returns having only cleared pendingState.
        if (currentGate != null) {
            if (currentGate.isConsented(
                    pendingSwitch.generation,
                    pendingSwitch.targetId,
                    pendingSwitch.sourceId,
                )
            ) {
                // The generation passed here is the same one the consent check just used.
                installCanvas(
                    currentGate,
                    parkingViewModel,
                    leaving,
                    busy,
                    errorState,
                    client,
                    parkingId,
                    context,
                    onLeave,
                    scrollAnchor,
                    onOpenCanvas,
                    onDone,
                    pendingSwitch.generation,
                )
            }
        }
    }
}
