/*
 * Retries one draft under a new name through the core client, then installs the returned canvas on
 * the view model.
 */
package app.jalvenor

import com.ixtanor.core.shared.CoreException

class DraftRetryCall(
    private val viewModel: CanvasDetailViewModel,
    private val draftId: String,
    private val newName: String,
) {
    suspend operator fun invoke() {
        try {
            val canvas =
                viewModel.client.draftRetry(
                    viewModel.canvasId(),
                    draftId,
                    newName,
                )
            viewModel.setCanvas(canvas)
        } catch (e: CoreException) {
            // On CoreException the canvas is left unchanged and only the error message is shown.
            viewModel.showError(e.displayMessage)
        }
    }
}
