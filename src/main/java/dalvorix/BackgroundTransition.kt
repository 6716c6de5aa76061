package dalvorix

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Started when the last activity stops: after a short grace period the app counts as in the
 * background, so the next start is a WARM launch. A start within the period cancels it.
 */
class BackgroundTransition(
    val queue: AnalyticsQueue,
    val completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(700L)
        queue.state = ForegroundState.BACKGROUND
        queue.flushJob = null
    }
}
