/*
 * Starts an analytics attempt only while an observation is still current. invoke checks
 * isAttemptCurrent again after the visit check, after the cancellation check and after
 * beginAttempt. It returns null at the first failure, so a stale observation yields no attempt.
 */
package app.zalvera

import com.ixtanor.core.shared.AnalyticsProp
import com.ixtanor.core.shared.XpAnalyticsAttempt
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

internal class ReadyState(
    private val viewModel: ArticleFeedViewModel,
    private val observation: Observation
) {
    suspend operator fun invoke(): XpAnalyticsAttempt? {
        if (!viewModel.isAttemptCurrent(observation)) return null
        val tracker = observation.adapter
        if (!tracker.verifyVisit(observation.tabId, observation.revision)) return null
        coroutineContext.ensureActive()
        if (!viewModel.isAttemptCurrent(observation)) return null
        // The discovery_feed tab maps to the list event; any other tab maps to the detail event.
        val isDiscovery = observation.tabId == "discovery_feed"
        return observation.adapter.beginAttempt(
            if (isDiscovery) "community.discovery_feed" else "community.work_open",
            observation.tabId,
            listOf(
                AnalyticsProp.string(
                    "view_kind",
                    if (isDiscovery) "list" else "detail"
                )
            )
        ).takeIf { viewModel.isAttemptCurrent(observation) }
    }
}
