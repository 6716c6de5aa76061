package app.jalvenor

import com.ixtanor.core.shared.CoreException

/** Discards a draft and applies the returned canvas; a failure is shown as an error. */
class DiscardDraftCoroutine(
    private val repository: CanvasDetailViewModel,
    private val draftId: String,
    private val tripId: String,
) {
    suspend fun invoke() {
        // Only a CoreException is shown. Any other exception propagates, and the canvas stays as
        // it was.
        try {
            repository.setCanvas(repository.client.draftDiscard(repository.canvasId(), draftId, tripId))
        } catch (e: CoreException) {
            repository.showError(e.displayMessage)
        }
    }
}
