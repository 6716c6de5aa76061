/*
 * Fetches the editable canvas into the view model and leaves it untouched when the fetch returns
 * null.
 */
package app.jalvenor

import kotlinx.coroutines.coroutineScope

class LoadCanvasJob(
    private val viewModel: CanvasDetailViewModel,
) {
    suspend fun run() {
        coroutineScope {
            viewModel.setCanvas(viewModel.fetchEditableCanvas() ?: return@coroutineScope)
        }
    }
}
