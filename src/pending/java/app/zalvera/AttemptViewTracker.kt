package app.zalvera

import com.ixtanor.core.shared.XpAnalyticsAttempt

private class AttemptViewTracker(
    private val vm: ArticleFeedViewModel,
    private val source: ArticleFeedSource,
    private val state: HomeState,
    private val attempt: XpAnalyticsAttempt,
) {
    suspend fun track() {
        // Reports the render only if this attempt is still current for the source; failures are
        // ignored.
        if (vm.isAttemptCurrent(source)) {
            state.client.runCatching { analyticsViewRendered(attempt) }
        }
    }
}
