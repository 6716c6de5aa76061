package app.trip.ui2

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import app.jalvenor.LinkedCanvasNavigation
import app.canvas.CanvasListViewModel

/**
 * Every kind forwards the received navigation, together with the captured session, ViewModel,
 * flag, navigator and dialog state, to handleTripSelection.
 */
class CanvasOpenerReference(
    val session: PlanViewModel,
    val viewModel: CanvasListViewModel,
    val flag: Boolean,
    val navigator: NavHostController,
    val dialogState: MutableState<LinkedCanvasNavigation?>,
    val kind: Int
) : (LinkedCanvasNavigation) -> Unit {
    override fun invoke(p0: LinkedCanvasNavigation) {
        when (kind) {
            1 -> handleTripSelection(session, viewModel, flag, navigator, dialogState, p0)
            else -> handleTripSelection(session, viewModel, flag, navigator, dialogState, p0)
        }
    }
}
