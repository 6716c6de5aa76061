/*
 * Runs one request to make a trip from an article, as a suspend function. It waits for any pending
 * attempt, asks the client to make the trip, checks that the result still matches this request's
 * source, packs the catalog JSON and opens the assistant screen. A CoreException is logged and its
 * category is put into the detail state. A CONFLICT instead fetches the existing article and opens
 * it. Current-request checks after each suspension let a replaced session return without changing
 * the view-model's shared state.
 */
package app.zalvera

import app.jalvenor.ui.isAccessLost
import app.trip.ui2.PlanViewModel
import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import kotlinx.coroutines.ensureActive
import org.json.JSONObject
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.coroutineContext

/**
 * Cancellation is always rethrown and only CoreException is handled here; any other exception goes
 * to the caller.
 */
internal suspend fun createArticleCoroutine(
  session: ArticleDraft,
  tripSavedLogin: ArticleFeedViewModel,
  mode: PlanViewModel,
) {
  try {
    // The flag is read before it is set to true further down, so beginDetailCreate runs only when
    // the session was already marked as creating.
    if (session.creating) {
      tripSavedLogin.beginDetailCreate(session)
    }
    try {
      session.pendingAttempt?.await()
    } catch (_: CancellationException) {
      // A cancelled attempt request does not stop the creation; only this coroutine's own cancellation does.
    }
    // The catch above swallows cancellation that comes from the awaited attempt, so this line
    // throws if this coroutine itself was cancelled during the wait.
    coroutineContext.ensureActive()
    // A newer request may have replaced this session during the wait; returning leaves all shared
    // state to that request.
    if (!tripSavedLogin.isCurrentJalvenorRequest(session)) return
    session.pendingAttempt = null
    // An attempt that is no longer eligible becomes null, which selects the two-argument client
    // call.
    val attempt = session.attempt?.takeIf { tripSavedLogin.isAttemptEligible(session) }
    session.creating = true

    val identity = session.source
    val matchGlyph = session.revision
    val creation = if (attempt != null) {
      mode.client.articleMakeSame(identity, matchGlyph, attempt)
    } else {
      mode.client.articleMakeSame(identity, matchGlyph)
    }
    val metrics = session.progress
    val source = session.source
    metrics.logTransition(
      "create_result",
      "core_returned",
      "current" to tripSavedLogin.isCurrentJalvenorRequest(session),
      "source_matches" to (creation.source == source),
      "has_canvas" to !creation.canvasId.isNullOrBlank(),
      "has_jalvenor_canvas" to !creation.roadTripCanvasId.isNullOrBlank(),
      "has_plan_session" to !creation.planSessionUuid.isNullOrBlank(),
    )
    // Checked again because the session may have been replaced while the client call was
    // suspended.
    if (!tripSavedLogin.isCurrentJalvenorRequest(session)) return
    // A result for another source counts as a parse failure and goes to the CoreException handler
    // below.
    if (creation.source != source) throw CoreException(CoreErrorCategory.PARSE)
    // Eligibility is checked again after creation, and the consumed analytics call is made only if
    // it still holds.
    val consumedAttempt = attempt?.takeIf { tripSavedLogin.isAttemptEligible(session) }
    val articleName = session.article.title
    val articleDetail = tripSavedLogin.packTripCatalogJson(articleName, session.source.id, creation.canvasId, creation.roadTripCanvasId)
    val analytics = session.progress
    if (articleDetail != null) {
      analytics.logTransition("consume", "accepted")
      if (consumedAttempt != null) {
        // runCatching stops an analytics failure from blocking the screen from opening.
        runCatching { mode.client.analyticsArticleCreatedConsumed(consumedAttempt) }
      }
      tripSavedLogin.activeCreateSession = null
      tripSavedLogin.detail = null
      tripSavedLogin.activeCreateJob = null
      // The made trip opens under its intro transition: the article's overview card, in light mode
      // as no day of the article is mapped to the trip's days here.
      tripSavedLogin.transition = PreviewState(
        session.article.articleId, System.currentTimeMillis(), ArticleStatus.Created, session.source.id, session.article.revision,
        listOf(Card(emptyList(), articleName, true, null)), emptyList(), false, true, session.progress,
      ).also { it.canvasId = JSONObject(articleDetail).getString("canvasId"); it.snapshot = session.preview }
      tripSavedLogin.openRoadTripAssistantScreen(articleDetail, articleName)
    } else {
      analytics.logTransition("consume", "rejected")
      // A null result from packing is handled like any other parse error in the handler below.
      throw CoreException(CoreErrorCategory.PARSE)
    }
  } catch (error: CancellationException) {
    // Rethrown so that cancellation is never treated as a core error.
    throw error
  } catch (error: CoreException) {
    val analytics = session.progress
    analytics.logTransition(
      "create_result",
      error.category.name.lowercase(Locale.ROOT),
      "current" to tripSavedLogin.isCurrentJalvenorRequest(session),
    )
    // A replaced session only logs the error and leaves the state to the current request.
    if (!tripSavedLogin.isCurrentJalvenorRequest(session)) return
    session.attempt = null
    tripSavedLogin.detail = tripSavedLogin.detail?.copy(creating = false, error = error.category)
    // Only CONFLICT goes on to recovery; any other category leaves the error shown in the detail
    // state.
    if (error.category != CoreErrorCategory.CONFLICT) return
    try {
      // On a conflict, the existing article for this source is fetched and opened in place of a
      // new one.
      val reading = mode.client.fetchJalvenorArticle(session.source)
      if (!tripSavedLogin.isCurrentJalvenorRequest(session)) return
      tripSavedLogin.clearCreateState(session.article.title, session.source.id)
      tripSavedLogin.activeCreateSession = null
      tripSavedLogin.activeCreateJob = null
      tripSavedLogin.openExistingArticle(reading, session.source, session.document)
    } catch (fetchError: CancellationException) {
      throw fetchError
    } catch (fetchError: CoreException) {
      if (!tripSavedLogin.isCurrentJalvenorRequest(session)) return
      // Only lost access removes the source; other fetch errors just lead to the clearing below.
      if (isAccessLost(fetchError)) {
        tripSavedLogin.onSourceRemoved(session.source)
      }
    }
    // Reached both after an existing article has opened and after a handled fetch error, so the
    // create state is cleared in both cases.
    tripSavedLogin.clearCreateState(session.article.title, session.source.id)
    tripSavedLogin.activeCreateSession = null
    tripSavedLogin.activeCreateJob = null
  }
}
