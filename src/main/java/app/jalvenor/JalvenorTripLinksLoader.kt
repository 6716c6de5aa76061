/*
 * Loads the trip links for the view model's canvas and stores their items in stopTripsState. Each
 * state write is guarded by comparing requestId with stopTripsSeq, so only the current request can
 * change state. A denied-read or login-needed error marks the view as denied, other errors set a
 * message, and loading is cleared in finally.
 */
package app.jalvenor

import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpCanvas

suspend fun CanvasDetailViewModel.loadJalvenorTripLinks(
    requestId: Long,
    canvas: XpCanvas
) {
    try {
        val links = client.jalvenorTripLinks(canvasId())
        if (requestId == stopTripsSeq) {
            val current = currentCanvas()
            // Links are stored only if the canvas shown now is still the one the request was made
            // for and started is true.
            if (current?.canvasId == canvas.canvasId && started) {
                // Links returned for another canvas are treated as a parse error.
                if (links.canvasId != canvasId()) throw CoreException(
                    CoreErrorCategory.PARSE
                )
                stopTripsState.value = links.items
                tripsLoaded = true
            }
        }
    } catch (error: CoreException) {
        if (requestId == stopTripsSeq && started) {
            if (
                error.category == CoreErrorCategory.READ_DENIED ||
                error.category == CoreErrorCategory.AUTH_NEEDS_LOGIN
            ) {
                markDenied(true)
            } else {
                stopTripsErrorState.value =
                    error.displayMessage ?: "暂时无法加载关联行程，请重试"
            }
        }
    } finally {
        // A request that is no longer current leaves the loading flag alone, so it cannot turn off
        // loading that the current request set.
        if (requestId == stopTripsSeq) setStopTripsLoading(false)
    }
}
