/*
 * Unlinks a trip from a jalvenor on the server. Local state changes only while stopTripsSeq still
 * equals the captured version, so a later trip operation's results are never overwritten.
 */
package app.jalvenor

import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpJalvenorTripLink

internal class JalvenorUnlinkJob(
    private val viewModel: CanvasDetailViewModel,
    private val jalvenorId: String,
    private val tripId: String,
    private val version: Long,
    private val link: XpJalvenorTripLink,
) {
    suspend fun run() {
        try {
            viewModel.client.jalvenorTripUnlink(viewModel.canvasId(), jalvenorId, tripId)
            // Even after a successful call, a stale version or a lost right to manage the link
            // skips every local update.
            if (version != viewModel.stopTripsSeq || !viewModel.canManageLink(link)) return
            viewModel.resetTripCandidates()
            viewModel.stopTripsState.value = viewModel.stopTripsState.value.filterNot { item ->
                CanvasDetailViewModel.sameLink(item, link)
            }
            viewModel.setPendingLink(null)
        } catch (error: CoreException) {
            if (version != viewModel.stopTripsSeq || !viewModel.started) return
            viewModel.setStopTripsError(error.displayMessage ?: "解除失败，请重试")
        } finally {
            // Only the operation that still matches the sequence clears the linking flag, so a
            // newer one keeps its busy state.
            if (version == viewModel.stopTripsSeq) {
                viewModel.setLinking(false)
            }
        }
    }
}
