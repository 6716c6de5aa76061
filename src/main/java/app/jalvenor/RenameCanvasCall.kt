/*
 * Renames the view model's current canvas through the core client, installs the returned canvas
 * and clears any shown error on success.
 */
package app.jalvenor

import com.ixtanor.core.shared.CoreException

class RenameCanvasCall(
    private val viewModel: CanvasDetailViewModel,
    private val newName: String,
) {
    suspend operator fun invoke() {
        try {
            val canvas =
                viewModel.client.canvasRename(
                    viewModel.canvasId(),
                    newName,
                )
            viewModel.setCanvas(
                canvas,
            )
            viewModel.showError(
                null,
            )
        } catch (e: CoreException) {
            viewModel.showError(
                e.displayMessage,
            )
            // After a failure the error message is shown first, then the view model is reset.
            viewModel.reset()
        }
    }
}
