/*
 * Loads travel candidates for request.source in up to two passes: an optional cache pass, then the
 * requested page at an offset of page * 20. Each result is applied only while
 * isCurrentJalvenorRequest(request) still holds. A failed page pass logs the transition and
 * records the page and error category on the owner.
 */
package app.zalvera

import app.trip.ui2.PlanViewModel
import com.ixtanor.core.shared.CoreException
import java.util.concurrent.CancellationException

/** Loads travel candidates for an article, optionally a first pass before the requested page. */
internal class TravelCandidatesLoader(
    private val fromCache: Boolean,
    private val holder: PlanViewModel,
    private val request: ArticleDraft,
    private val owner: ArticleFeedViewModel,
    private val refresh: Boolean,
    private val page: Int,
) {
    suspend fun load() {
        if (fromCache) {
            try {
                val cached = holder.client.articleTravelCandidates(request.source, true)
                if (!owner.isCurrentJalvenorRequest(request)) return
                owner.applyCandidates(request, cached, loadingMore = false)
                // The safe call leaves a null detail as null, so creating is set only on an
                // existing detail.
                owner.detail = owner.detail?.copy(creating = true)
            } catch (e: CancellationException) {
                throw e
            } catch (ignored: CoreException) {
                // A failed first pass is not shown; the requested page is still loaded.
            }
        }
        try {
            // The offset is page times 20, so page 2 starts at 40; this pass runs whether or not
            // the first pass succeeded.
            val candidates = holder.client.articleTravelCandidates(request.source, refresh, page * 20)
            if (!owner.isCurrentJalvenorRequest(request)) return
            // Only page 0 is applied with loadingMore false; any later page counts as loading
            // more.
            owner.applyCandidates(request, candidates, loadingMore = page > 0)
        } catch (e: CancellationException) {
            throw e
        } catch (error: CoreException) {
            if (!owner.isCurrentJalvenorRequest(request)) return
            request.progress.logTransition("candidates", error.category.name.lowercase(), "page" to page)
            owner.candidatesPage = page
            // A missing detail is replaced by a default TravelChoice before creating is cleared
            // and the error category is stored.
            owner.detail = (owner.detail ?: TravelChoice()).copy(creating = false, error = error.category)
        }
    }
}
