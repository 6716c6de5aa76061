/*
 * Fetches trip link candidates and keeps only TRIP items in rowsState, using the same stopTripsSeq
 * check as the links loader so only the current request writes state or clears loading.
 */
package app.jalvenor

import com.ixtanor.core.shared.ContentKind
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpRbStop

suspend fun CanvasDetailViewModel.loadTripCandidates(
    requestId: Long,
    stop: XpRbStop
) {
    try {
        val page = client.tripLinkCandidates()
        // Results of an outdated request are dropped.
        if (requestId == stopTripsSeq && canEditStop(stop)) {
            rowsState.value = page.items.filter { it.kind == ContentKind.TRIP }
        }
    } catch (error: CoreException) {
        // An error message is set only for the current request while started is true.
        if (requestId == stopTripsSeq && started) {
            setStopTripsError(
                error.displayMessage ?: "暂时无法加载行程，请重试"
            )
        }
    } finally {
        if (requestId == stopTripsSeq) setStopTripsLoading(false)
    }
}
