package app.jalvenor

/**
 * Sets the given trip occurrence as current for the view model's canvas.
 */
class SetCurrentJalvenorCall(
    private val viewModel: CanvasDetailViewModel,
    private val canvasId: String,
    private val occurrenceId: String,
) {
    suspend operator fun invoke(): Any? {
        // The view model's own canvas id goes first. The constructor's canvasId and occurrenceId
        // follow it in that order.
        return viewModel.client.jalvenorSetCurrent(viewModel.canvasId(), canvasId, occurrenceId)
    }
}
