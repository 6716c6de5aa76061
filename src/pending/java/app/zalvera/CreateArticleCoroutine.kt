package app.zalvera

import app.core.TripStartResponse
import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import kotlinx.coroutines.ensureActive
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.coroutineContext

internal suspend fun createArticleCoroutine(
  session: JalvenorCanvasSourceVM.JalvenorCanvasCreateSession,
  tripSavedLogin: JalvenorFeedContentVM,
  mode: TripStartResponse,
) {
  try {
    if (session.creating) {
      tripSavedLogin.beginDetailCreate(session)
    }
    try {
      session.pendingAttempt?.await()
    } catch (_: CancellationException) {
      // A cancelled attempt request does not stop the creation; only this coroutine's own cancellation does.
    }
    // The swallowed cancellation above may belong to the attempt, so this check still stops the
    // coroutine if it was cancelled itself.
    coroutineContext.ensureActive()
    // The session may have been replaced while waiting, and a superseded request exits silently.
    if (!tripSavedLogin.isCurrentJalvenorRequest(session)) return
    session.pendingAttempt = null
    // An attempt is passed only while it is still eligible. Otherwise the plain create call is
    // used.
    val attempt = session.attempt?.takeIf { tripSavedLogin.isAttemptEligible(session) }
    session.creating = true

    val identity = session.sourceName
    val matchGlyph = session.token
    val creation = if (attempt != null) {
      mode.api.articleMakeSame(identity, matchGlyph, attempt)
    } else {
      mode.api.articleMakeSame(identity, matchGlyph)
    }
    val metrics = session.metrics
    val source = session.sourceName
    // Recorded before the currency check, so stale results are still counted.
    metrics.record(
      "create_result",
      "core_returned",
      "current" to tripSavedLogin.isCurrentJalvenorRequest(session),
      "source_matches" to (creation.source == source),
      "has_canvas" to !creation.canvasId.isNullOrBlank(),
      "has_jalvenor_canvas" to !creation.roadTripCanvasId.isNullOrBlank(),
      "has_plan_session" to !creation.planSessionUuid.isNullOrBlank(),
    )
    if (!tripSavedLogin.isCurrentJalvenorRequest(session)) return
    // A reply for a different source is treated as unparseable.
    if (creation.source != source) throw CoreException(CoreErrorCategory.PARSE)
    // Eligibility is checked again because it may have changed during the create call.
    val consumedAttempt = attempt?.takeIf { tripSavedLogin.isAttemptEligible(session) }
    val articleName = session.name
    val articleDetail = mode.packTripCatalogJson(articleName, session.trip.id, creation.canvasId, creation.roadTripCanvasId)
    val analytics = session.metrics
    if (articleDetail != null) {
      analytics.mark("consume", "accepted")
      val entry = tripSavedLogin.buildFeedMapTripOverviewModel(session, ArticleOpenKind.Created, articleDetail)
      if (consumedAttempt != null) {
        // A failed analytics call must not block opening the created article.
        runCatching { mode.api.analyticsArticleCreatedConsumed(consumedAttempt) }
      }
      tripSavedLogin.activeCreateSession = null
      tripSavedLogin.updateCommunityDetailModel(null)
      tripSavedLogin.activeCreateJob = null
      tripSavedLogin.openRoadTripAssistantScreen(articleDetail, articleName, entry)
    } else {
      analytics.mark("consume", "rejected")
      throw CoreException(CoreErrorCategory.PARSE)
    }
  } catch (error: CancellationException) {
    throw error
  } catch (error: CoreException) {
    val analytics = session.metrics
    analytics.record(
      "create_result",
      error.category.name.lowercase(Locale.ROOT),
      "current" to tripSavedLogin.isCurrentJalvenorRequest(session),
    )
    if (!tripSavedLogin.isCurrentJalvenorRequest(session)) return
    // Dropping the attempt keeps a retry from reusing it.
    session.attempt = null
    tripSavedLogin.updateCommunityDetailModel(
      tripSavedLogin.currentCommunityDetailModel()?.copy(creating = false, error = error.category),
    )
    // Only a conflict suggests the article already exists. Other errors stay on screen for a
    // retry.
    if (error.category != CoreErrorCategory.CONFLICT) return
    try {
      val reading = mode.api.fetchJalvenorArticle(session.sourceName)
      if (!tripSavedLogin.isCurrentJalvenorRequest(session)) return
      mode.clearCreateState(session.name, session.trip.id)
      tripSavedLogin.activeCreateSession = null
      tripSavedLogin.activeCreateJob = null
      tripSavedLogin.openExistingArticle(reading, session.sourceName, session.origin)
    } catch (fetchError: CancellationException) {
      throw fetchError
    } catch (fetchError: CoreException) {
      if (!tripSavedLogin.isCurrentJalvenorRequest(session)) return
      if (tripSavedLogin.articleRequestExpired(fetchError)) {
        tripSavedLogin.cleanupRemovedRoadTripCanvasCache(session.sourceName)
      }
    }
    // Reached after opening the existing article or after a fetch failure on a current request.
    mode.clearCreateState(session.name, session.trip.id)
    tripSavedLogin.activeCreateSession = null
    tripSavedLogin.activeCreateJob = null
  }
}
