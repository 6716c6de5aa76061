package app.trip.ui2

import kotlinx.coroutines.CoroutineScope

/**
 * Wraps loader.restoreAuth() as a suspend function; the scope argument is ignored.
 */
class SplashCoroutine(
    private val loader: PlanViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        loader.restoreAuth()
    }
}
