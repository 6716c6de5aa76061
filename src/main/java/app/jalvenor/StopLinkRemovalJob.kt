package app.jalvenor

import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpRbStop

internal class StopLinkRemovalJob(
    private val viewModel: CanvasDetailViewModel,
    private val occurrenceId: String,
    private val tripCanvasId: String,
    private val version: Long,
    private val stop: XpRbStop,
) {
    suspend operator fun invoke() {
        try {
            val link = viewModel.client.jalvenorTripLink(viewModel.canvasId(), occurrenceId, tripCanvasId)
            // Only apply if selection and stop haven't changed mid-flight.
            if (version != viewModel.stopTripsSeq) return
            if (!viewModel.canEditStop(stop)) return
            // A link whose canvas, occurrence or trip id differs from the request is never
            // applied; it raises a PARSE error handled below.
            if (link.roadCanvasId != viewModel.canvasId() || link.occurrenceId != occurrenceId || link.tripCanvasId != tripCanvasId) {
                throw CoreException(CoreErrorCategory.PARSE)
            }
            // Pending edits are dropped only after every check has passed.
            viewModel.resetTripCandidates()
            // Replace any existing entry for the same trip link with the fetched one.
            val updatedTripStops = viewModel.stopTripsState.value.filterNot { CanvasDetailViewModel.sameLink(it, link) }
            viewModel.stopTripsState.value = (updatedTripStops + link)
            viewModel.stopTripsOccurrenceId = null
        } catch (e: CoreException) {
            // A stale or stopped job shows no error message.
            if (version != viewModel.stopTripsSeq || !viewModel.started) return
            viewModel.setStopTripsError(e.displayMessage ?: "关联失败，请重试")
        } finally {
            // Only the job matching the current selection clears the linking flag.
            if (version == viewModel.stopTripsSeq) {
                viewModel.setLinking(false)
            }
        }
    }
}
