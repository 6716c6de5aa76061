/*
 * Reports a rendered view for the attempt only while its source is still current, and runCatching
 * swallows any failure of the client call.
 */
package app.zalvera

import app.trip.ui2.PlanViewModel
import com.ixtanor.core.shared.XpAnalyticsAttempt

internal class AttemptViewTracker(
    private val vm: ArticleFeedViewModel,
    private val source: Observation,
    private val state: PlanViewModel,
    private val attempt: XpAnalyticsAttempt,
) {
    suspend fun track() {
        if (vm.isAttemptCurrent(source)) {
            state.client.runCatching { analyticsViewRendered(attempt) }
        }
    }
}
