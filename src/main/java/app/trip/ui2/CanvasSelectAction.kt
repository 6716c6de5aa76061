/*
 * Asks the canvas list view model to load the canvas with the given id, and passes it an
 * OpenCanvasAction for that same id as the callback.
 */
package app.trip.ui2

import androidx.navigation.NavHostController
import app.canvas.CanvasListViewModel

internal class CanvasSelectAction(
    val canvasStore: CanvasListViewModel,
    val navigator: NavHostController,
    val index: Int,
) : (String) -> Unit {

    override operator fun invoke(canvasId: String) {
        // Indices 0 and 1 are passed on unchanged. Any other value becomes 2, the only index whose
        // navigation also sets navigation options.
        when (index) {
            0 -> canvasStore.loadCanvas(canvasId, OpenCanvasAction(navigator, canvasId, 0))
            1 -> canvasStore.loadCanvas(canvasId, OpenCanvasAction(navigator, canvasId, 1))
            else -> canvasStore.loadCanvas(canvasId, OpenCanvasAction(navigator, canvasId, 2))
        }
    }
}
