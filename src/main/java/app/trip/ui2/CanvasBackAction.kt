package app.trip.ui2

import androidx.compose.runtime.MutableState
import app.canvas.CanvasListViewModel
import app.jalvenor.LinkedCanvasNavigation

/** Back from the canvas beside the list: the selection and the link it was opened with are dropped. */
internal class CanvasBackAction(
    private val trips: CanvasListViewModel,
    private val hostPanel: MutableState<LinkedCanvasNavigation?>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        trips.setQuery(null)
        hostPanel.value = null
    }
}
