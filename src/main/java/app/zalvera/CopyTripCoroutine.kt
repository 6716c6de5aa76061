/*
 * Begins the "community.copy_trip" analytics attempt for a draft and stores it on the draft. It
 * returns null whenever the draft stops being the owner's current request, its identity changes,
 * or the page visit fails to verify.
 */
package app.zalvera

import app.webview.SessionIdentity
import com.ixtanor.core.shared.XpAnalyticsAttempt
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import dalvorix.PageTracker

internal suspend fun copyTripCoroutine(
    owner: ArticleFeedViewModel,
    draft: ArticleDraft,
    adapter: PageTracker,
    sequence: Long,
    identity: SessionIdentity
): XpAnalyticsAttempt? {
    if (!owner.isCurrentJalvenorRequest(draft)) {
        return null
    }
    if (!adapter.verifyVisit("community_work_detail", sequence)) return null
    // ensureActive throws CancellationException if the coroutine was cancelled during verifyVisit,
    // so no attempt is started.
    currentCoroutineContext().ensureActive()

    if (!owner.isCurrentJalvenorRequest(draft) || draft.identity != identity) {
        return null
    }

    val attempt: XpAnalyticsAttempt? = adapter.beginAttempt(
        action = "community.copy_trip",
        pageName = "community_work_detail",
        fields = emptyList()
    )?.takeIf {
        owner.isCurrentJalvenorRequest(draft) && draft.identity == identity
    }

    if (attempt != null) {
        draft.attempt = attempt
    }

    return attempt
}
