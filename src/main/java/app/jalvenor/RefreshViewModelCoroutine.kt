/*
 * Suspend callback that ignores its scope argument and returns whatever the view model's
 * fetchDisplayCanvas yields.
 */
package app.jalvenor

import kotlinx.coroutines.CoroutineScope

class RefreshViewModelCoroutine(
    private val viewModel: CanvasDetailViewModel,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(p1: CoroutineScope): Any? = viewModel.fetchDisplayCanvas()
}
