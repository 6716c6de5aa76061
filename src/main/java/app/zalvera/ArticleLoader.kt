/*
 * Shows an article in two passes: a cached copy read through the client is applied first, then a
 * freshly fetched copy is applied over it. A jalvenor source or a Canvas article id selects which
 * client calls are used, and the attempt from awaitAttempt is passed along when it is not null.
 * Each pass checks isCurrentSession(pageId) before writing to the owner, so a superseded page
 * changes nothing. A failed fresh fetch either clears the owner's article after lost access or
 * sets the load state from whether the cache pass rendered.
 */
package app.zalvera

import app.jalvenor.ui.isAccessLost
import app.trip.ui2.PlanViewModel
import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpArticleSource
import java.util.concurrent.CancellationException

/** Loads a jalvenor article or an original Canvas article: the cached copy first, then a fresh one. */
internal class ArticleLoader(
    private val owner: ArticleFeedViewModel,
    private val request: Observation?,
    private val articleSource: XpArticleSource?,
    private val canvasArticleId: String?,
    private val holder: PlanViewModel,
    private val pageId: Long,
) {
    suspend fun load() {
        // This suspends before any read, and a null attempt selects the client overloads that take
        // no attempt.
        val attempt = owner.awaitAttempt(request)
    // This records whether the cached copy was applied, which later picks "ready" over
    // "unavailable" when the fresh fetch fails.
    var rendered = false
    try {
        val cached = when {
            articleSource != null -> if (attempt == null) holder.client.readJalvenorArticleCache(articleSource) else holder.client.readJalvenorArticleCache(articleSource, attempt)
            canvasArticleId != null -> if (attempt == null) holder.client.readCanvasOriginalArticleCache(canvasArticleId) else holder.client.readCanvasOriginalArticleCache(canvasArticleId, attempt)
            else -> throw CoreException(CoreErrorCategory.PARSE)
        }
        // The read above suspends, so a page replaced meanwhile drops this result.
        if (!owner.isCurrentSession(pageId)) return
        // Without a jalvenor source, the source kind is known only from the loaded article.
        if (articleSource == null) owner.sourceKind.value = cached.source.kindName
        owner.applyReading(cached, articleSource ?: cached.source, pageId)
        rendered = true
    } catch (ignored: CoreException) {
        // No usable cached copy; the fresh fetch below decides what is shown.
    }
    // The fresh fetch runs even after a successful cache pass and replaces the cached reading.
    try {
        val reading = when {
            articleSource != null -> if (attempt == null) holder.client.fetchJalvenorArticle(articleSource) else holder.client.fetchJalvenorArticle(articleSource, attempt)
            canvasArticleId == null -> throw CoreException(CoreErrorCategory.PARSE)
            attempt == null -> holder.client.fetchCanvasOriginalArticle(canvasArticleId)
            else -> holder.client.fetchCanvasOriginalArticle(canvasArticleId, attempt)
        }
        if (!owner.isCurrentSession(pageId)) return
        if (articleSource == null) owner.sourceKind.value = reading.source.kindName
        owner.applyReading(reading, articleSource ?: reading.source, pageId)
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops instead of being handled as a load
        // error.
        throw e
    } catch (error: CoreException) {
        if (!owner.isCurrentSession(pageId)) return
        when {
            // On lost access or a required login, a jalvenor source is handed to onSourceRemoved,
            // while a Canvas article is reset here: its source is removed from the sink, jobs are
            // cancelled and cleared, and the article and asset states are emptied.
            isAccessLost(error) || error.category == CoreErrorCategory.AUTH_NEEDS_LOGIN -> {
                if (articleSource != null) {
                    owner.onSourceRemoved(articleSource)
                } else {
                    owner.article?.source?.let { owner.sink?.removeSource(it) }
                    owner.pendingJobs.forEach { it.cancel(null) }
                    owner.pendingJobs.clear()
                    owner.article = null
                    owner.assetStates = emptyMap()
                    owner.busy = false
                    owner.sink?.commitReading(null)
                    owner.cancelJobs()
                    owner.loadState = "unavailable"
                    owner.notifyState()
                }
            }
            else -> {
                // For example, a cached copy shown before a failed fetch keeps "ready", but with
                // no cached copy the state becomes "unavailable".
                owner.loadState = if (rendered) "ready" else "unavailable"
                owner.notifyState()
            }
        }
    }
    }
}
