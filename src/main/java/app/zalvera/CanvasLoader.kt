/*
 * Checks that a canvas is readable before opening it. A usable cached copy is accepted; otherwise
 * the display is fetched, unless the state signals cache-only mode or network trouble. After each
 * suspend point the draft must still be the owner's current request, or the function returns
 * quietly. Failures are logged and, if the draft is still current, stored in owner.detail with
 * loading cleared.
 */
package app.zalvera

import app.trip.ui2.PlanViewModel
import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import java.util.Locale

internal suspend fun canvasLoader(
    client: PlanViewModel,
    canvasId: String,
    owner: ArticleFeedViewModel,
    draft: ArticleDraft,
    state: TravelChoice
) {
    try {
        val cached = try {
            client.client.readCanvasCache(canvasId)
        } catch (error: CoreException) {
            // A missing network or a gone canvas counts as having no cache, so the fetch path
            // decides; other errors go to the outer handler.
            if (error.category in listOf(CoreErrorCategory.NEEDS_NETWORK, CoreErrorCategory.NOT_FOUND_OR_GONE)) null else throw error
        }
        if (!owner.isCurrentJalvenorRequest(draft)) return
        if (cached?.readDenied == true) throw CoreException(CoreErrorCategory.READ_DENIED)
        if (cached != null && (cached.hasDisplay || cached.hasEditable)) {
            if (cached.canvasId != canvasId) throw CoreException(CoreErrorCategory.PARSE)
        } else {
            // With no usable cache, a state loaded from cache or a last error of OFFLINE,
            // NEEDS_NETWORK, TIMEOUT or TLS reports NEEDS_NETWORK instead of fetching.
            if (
                state.fromCache ||
                state.error in listOf(
                    CoreErrorCategory.OFFLINE,
                    CoreErrorCategory.NEEDS_NETWORK,
                    CoreErrorCategory.TIMEOUT,
                    CoreErrorCategory.TLS
                )
            ) throw CoreException(CoreErrorCategory.NEEDS_NETWORK)
            val fetched = client.client.fetchCanvasDisplay(canvasId)
            if (!owner.isCurrentJalvenorRequest(draft)) return
            if (fetched.canvasId != canvasId || fetched.readDenied || (!fetched.hasDisplay && !fetched.hasEditable)) {
                throw CoreException(CoreErrorCategory.READ_DENIED)
            }
        }
        if (!owner.isCurrentJalvenorRequest(draft)) return
        client.discardIntent(draft.requestId, draft.document.nonce)
        owner.activeCreateSession = null
        owner.detail = null
        owner.activeCreateJob = null
        owner.openCanvas?.invoke(canvasId)
    } catch (error: CoreException) {
        draft.progress.logTransition(
            stage = "continue_result",
            reason = error.category.name.lowercase(Locale.ROOT)
        )
        if (owner.isCurrentJalvenorRequest(draft)) {
            owner.detail = owner.detail?.copy(loading = false, error = error.category)
        }
    }
}
