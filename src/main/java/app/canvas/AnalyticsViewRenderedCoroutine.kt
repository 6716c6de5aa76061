/*
 * Sends the rendered-view analytics event for the attempt through the owner's client, only while
 * the owner reports the session's cache as valid; any thrown error is dropped.
 */
package app.canvas

import com.ixtanor.core.shared.XpAnalyticsAttempt
import kotlinx.coroutines.CoroutineScope

class AnalyticsViewRenderedCoroutine(
    private val owner: CanvasListViewModel,
    private val session: AttemptState,
    private val attempt: XpAnalyticsAttempt,
) {
    suspend fun invoke(scope: CoroutineScope) {
        if (owner.isCacheValid(session)) try {
            owner.client.analyticsViewRendered(attempt)
        } catch (_: Throwable) {
            // Errors are ignored.
        }
    }
}
