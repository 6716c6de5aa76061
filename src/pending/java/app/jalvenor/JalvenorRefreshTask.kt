package app.jalvenor

import kotlinx.coroutines.CoroutineScope

class JalvenorRefreshTask(
    private val repository: CanvasDetailViewModel,
    private val jalvenorId: String,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is unused. Only jalvenorId reaches the repository.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        repository.onLocaleChanged(jalvenorId)
    }
}
