/*
 * Ends a canvas editing pass by waiting for queued edit jobs and then flushing the canvas through
 * the client. Afterwards it either puts the failed or conflicting drafts in draftState or, when
 * there are none, resets the view model and calls onNavigateNew.
 */
package app.jalvenor

import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.DraftStatus

class FlushFailedDrafts(
    private val viewModel: CanvasDetailViewModel,
    private val onNavigateNew: () -> Unit,
) {
    suspend fun run() {
        // Wait until no pending job is left
        while (true) {
            val job = viewModel.queuedEditJob ?: break
            job.join()
        }

        if (viewModel.currentLoadState() == LoadState.DENIED) {
            viewModel.reset()
            onNavigateNew()
            return
        }

        try {
            viewModel.setCanvas(viewModel.client.canvasFlush(viewModel.canvasId()))
        } catch (e: CoreException) {
            // Re-apply the canvas already held
            viewModel.setCanvas(viewModel.currentCanvas())
        }

        val invalid = (viewModel.currentCanvas()?.drafts ?: emptyList()).filter {
            it.draftStatus == DraftStatus.FAILED || it.draftStatus == DraftStatus.CONFLICT
        }

        viewModel.draftState.value = invalid.ifEmpty { null }
        if (viewModel.draftState.value == null) {
            viewModel.reset()
            onNavigateNew()
        }
    }
}
