/*
 * Loads collaboration data only when loading is READY and the canvas is a trip that is not public;
 * in every other case it returns without doing anything.
 */
package app.jalvenor

import app.collab.CollabViewModel
import com.ixtanor.core.shared.ContentKind

internal class TripCanvasCheckJob(
    private val viewModel: JalvenorViewModel,
    private val canvasLoader: CollabViewModel,
) {
    suspend fun run() {
        if (viewModel.loadState != LoadState.READY) return
        val canvas = viewModel.canvas
        if (canvas?.kind != ContentKind.TRIP || viewModel.isPublicCanvas) return
        canvasLoader.loadCollab()
    }
}
