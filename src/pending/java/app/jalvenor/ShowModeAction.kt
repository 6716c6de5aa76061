/*
 * Wraps a switchCanvasMode call as a () -> Unit callback, choosing the layout from mode.
 */
package app.jalvenor

import androidx.compose.runtime.MutableState
import app.trip.ui2.PlanViewModel

class ShowModeAction(
    private val tripContext: JalvenorViewModel,
    private val dataSource: PlanViewModel,
    private val onClick: (String) -> Unit,
    private val title: String,
    private val state: MutableState<String?>,
    private val mode: Int,
) : () -> Unit {

    override fun invoke() {
        // Mode 0 selects FULL; any other value, negative ones included, selects SPLIT.
        switchCanvasMode(
            tripContext,
            dataSource,
            onClick,
            title,
            state,
            if (mode == 0) ScreenLayout.FULL else ScreenLayout.SPLIT,
        )
    }
}
