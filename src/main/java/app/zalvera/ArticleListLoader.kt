/*
 * Loads one page of a tab's articles into the feed view model. Unless this is a refresh, it first
 * applies the cached list, with true as the second argument, and then requests the page from the
 * network. A result is applied only while its session key is still current. A network failure
 * marks both the load and feed states unavailable.
 */
package app.zalvera

import app.jalvenor.ui.isAccessLost
import app.trip.ui2.PlanViewModel
import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import kotlin.coroutines.cancellation.CancellationException

internal class ArticleListLoader(
    private val vm: ArticleFeedViewModel,
    private val source: Observation?,
    private val isRefresh: Boolean,
    private val state: PlanViewModel,
    private val tab: String,
    private val sessionKey: Long,
    private val cursor: Long,
    private val limit: Int,
    private val order: String?,
) {
    suspend fun load() {
        val client = state.client
        // Any tab other than "official" maps to audience 2.
        val audience = if (tab == "official") 1 else 2
        // When this is non-null, it is passed to both the cached and the network request, so the
        // two calls use the same value.
        val announcement = vm.awaitAttempt(source)
        if (!isRefresh) {
            try {
                val cached = if (announcement != null) {
                    client.listJalvenorArticles(audience, true, generation = announcement)
                } else {
                    client.listJalvenorArticles(audience, true)
                }
                // A newer session may have started while the call was suspended, so a stale result
                // is dropped rather than applied.
                if (!vm.isCurrentSession(sessionKey)) return
                // The cached list is merged without replacing, and state is announced only if it
                // has items.
                vm.applyList(cached, replace = false)
                if (cached.items.isNotEmpty()) vm.notifyState()
            } catch (e: CoreException) {
                // A failed cache read falls through to the network request.
            }
        }
        try {
            val result = if (announcement != null) {
                client.listJalvenorArticles(audience, false, cursor, limit, order, announcement)
            } else {
                client.listJalvenorArticles(audience, false, cursor, limit, order)
            }
            if (!vm.isCurrentSession(sessionKey)) return
            // A refresh replaces the current list, while any other load merges into it.
            vm.applyList(result, replace = isRefresh)
            vm.loadState = "ready"; vm.feedState = "ready"
            vm.notifyState()
        } catch (e: CancellationException) {
            throw e
        } catch (failure: CoreException) {
            if (!vm.isCurrentSession(sessionKey)) return
            // On lost access or a login requirement, each item's source is detached from the sink
            // and the list and result are cleared, so no stale articles stay visible.
            if (isAccessLost(failure) || failure.category == CoreErrorCategory.AUTH_NEEDS_LOGIN) {
                vm.articleItems.forEach { vm.sink?.removeSource(it.source) }
                vm.articleItems = emptyList(); vm.listResult = null
            }
            vm.loadState = "unavailable"; vm.feedState = "unavailable"
            vm.notifyState()
        }
    }
}
