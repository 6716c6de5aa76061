/*
 * Opens the finished trip's canvas only if the session, request generation and active flag still
 * hold and no canvas is open yet; CoreException failures are swallowed.
 */
package app.canvas

import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpTripCreation

internal suspend fun TripCreateViewModel.tripCreateCanvasSave(
    createdGeneration: Long,
    creation: XpTripCreation,
) {
    try {
        if (isSessionCurrent() &&
            requestGeneration == createdGeneration &&
            active &&
            !canvasOpened
        ) {
            openCanvas(creation.canvasId)
        }
    } catch (e: CoreException) {
        // Failures here are ignored; the canvas simply stays closed.
    }
}
