package app.trip.ui2

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Leaves a canvas route that cannot be shown, through the route's own close action. */
class CanvasRedirectEffect(
    val onClose: () -> Unit,
    val completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onClose()
    }
}
