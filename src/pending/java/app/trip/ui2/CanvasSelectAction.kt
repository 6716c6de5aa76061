package app.trip.ui2

import app.canvas.CanvasListViewModel

class CanvasSelectAction(
    val canvasStore: CanvasListViewModel,
    val navigator: x1.A_2,
    val index: Int,
) : (String) -> Unit {

    /**
     * Indices 0 and 1 are passed on unchanged to OpenCanvasAction, and every other index becomes
     * 2.
     */
    override operator fun invoke(canvasId: String) {
        when (index) {
            0 -> canvasStore.openCanvas(canvasId, OpenCanvasAction(navigator, canvasId, 0))
            1 -> canvasStore.openCanvas(canvasId, OpenCanvasAction(navigator, canvasId, 1))
            else -> canvasStore.openCanvas(canvasId, OpenCanvasAction(navigator, canvasId, 2))
        }
    }
}
