/*
 * Fetches the cached canvas for the session only when a trip name is set and the view model is
 * READY; the scope is unused.
 */
package app.jalvenor

import kotlinx.coroutines.CoroutineScope

internal class PresentationSuspendLambda(private val viewModel: JalvenorViewModel, private val tripName: String?, private val sessionId: String?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (tripName != null && viewModel.loadState() == LoadState.READY) {
            viewModel.fetchCachedCanvas(sessionId)
        }
    }
}
