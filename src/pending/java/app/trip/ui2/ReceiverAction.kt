/*
 * Runs one no-argument action on boundReceiver, chosen by kind, after casting the receiver to the
 * type that kind expects. Receivers include the plan, jalvenor, article-feed, trip-create and
 * canvas-list view models, and the map, voice-recorder and web-bridge controllers. Most branches
 * make one or a few calls and return Unit, while kind 20 returns a Bitmap or null. Branches that
 * launch work first check busy or in-progress flags, then store the new Job on the receiver. A
 * receiver of the wrong type throws ClassCastException, and any unlisted kind goes to the
 * canvas-list branch.
 */
package app.trip.ui2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.lifecycle.viewModelScope
import app.canvas.CanvasListViewModel
import app.canvas.ConfirmTripCreationCoroutine
import app.canvas.TripCreateViewModel
import app.map.MapController
import app.jalvenor.JalvenorUnlinkJob
import app.jalvenor.JalvenorViewModel
import app.jalvenor.VoiceRecorderController
import app.zalvera.ArticleFeedViewModel
import app.zalvera.ContinueArticleCoroutine
import app.zalvera.CreateArticleCoroutine
import app.webview.BridgeWebController
import com.ixtanor.core.shared.CoreErrorCategory
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.launch

/** 바운드 함수 참조 여러 개를 [kind]로 나눠 실행한다. */
class ReceiverAction(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    descriptor: String,
    flags: Int,
    val kind: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, descriptor, flags), () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                (boundReceiver as PlanViewModel).cancelJalvenorLogin()
                Unit
            }
            1 -> {
                // Resets the pending action, its payload and the started flag together.
                val jalvenor = boundReceiver as JalvenorViewModel
                jalvenor.pendingAction.value = null
                jalvenor.pendingPayload = null
                jalvenor.pendingStarted = false
                Unit
            }
            2 -> {
                (boundReceiver as JalvenorViewModel).toggleSplitLayout()
                Unit
            }
            3 -> {
                (boundReceiver as JalvenorViewModel).setArrangeFlag(false)
                Unit
            }
            4 -> {
                val jalvenor = boundReceiver as JalvenorViewModel
                // Clears the failure flag first so that the reload starts from a non-failed state.
                jalvenor.detailFailed = false
                jalvenor.loadDetail()
                Unit
            }
            5, 6, 7, 8, 9, 10 -> {
                (boundReceiver as JalvenorViewModel).clearMapTarget()
                Unit
            }
            11 -> {
                (boundReceiver as MapController).loadStyle(false)
                Unit
            }
            12 -> {
                (boundReceiver as VoiceRecorderController).onToggleRecording()
                Unit
            }
            13 -> {
                (boundReceiver as VoiceRecorderController).reset()
                Unit
            }
            14 -> {
                (boundReceiver as JalvenorViewModel).mapLinkState.value = null
                Unit
            }
            15, 17 -> {
                (boundReceiver as JalvenorViewModel).setTripLinkDialog(null)
                Unit
            }
            16 -> {
                val jalvenor = boundReceiver as JalvenorViewModel
                // Acts only when a trip link exists, canUnlink accepts it, the view model is not
                // busy, and the link has both an occurrence id and a trip canvas id. Otherwise
                // nothing happens.
                val link = jalvenor.tripLink.value?.takeIf { jalvenor.canUnlink(it) }
                if (link != null && !jalvenor.isBusy()) {
                    val occurrenceId = link.occurrenceId
                    if (occurrenceId != null) {
                        val tripCanvasId = link.tripCanvasId
                        if (tripCanvasId != null) {
                            // Captures the current link generation and hands it to the unlink job
                            // along with the link. The job is then kept in unlinkJob.
                            val generation = jalvenor.tripLinkGeneration
                            jalvenor.setUnlinking(true)
                            jalvenor.setTripLinkError(null)
                            jalvenor.unlinkJob = jalvenor.viewModelScope.launch(
                                block = JalvenorUnlinkJob(jalvenor, occurrenceId, tripCanvasId, generation, link, null),
                            )
                        }
                    }
                }
                Unit
            }
            18, 19 -> {
                (boundReceiver as JalvenorViewModel).clearArticleCreateError()
                Unit
            }
            20 -> {
                val controller = boundReceiver as BridgeWebController
                val binding = controller.binding
                var snapshot: Bitmap? = null
                // A snapshot is attempted only when a binding exists, the controller is not
                // released, and the host reports that binding attached. The web view must also be
                // visible with a nonzero width and height. Otherwise the result is null.
                if (binding != null && !controller.released && controller.host.isAttached(binding)) {
                    var view: View = controller.webView
                    if (view.width > 0 && view.height > 0 && view.visibility == View.VISIBLE) {
                        // 화면 전체를 담도록 android.R.id.content 루트까지 올라가 그린다.
                        while (true) {
                            if (view.id == android.R.id.content) {
                                if (view.width > 0 && view.height > 0) {
                                    val content = view
                                    // Draws the content root into a new ARGB_8888 bitmap of its
                                    // size, for example 1080 by 2400 at 4 bytes per pixel, about
                                    // 10.4 MB. Any exception while allocating or drawing gives
                                    // null.
                                    snapshot = runCatching {
                                        Bitmap.createBitmap(content.width, content.height, Bitmap.Config.ARGB_8888)
                                            .also { content.draw(Canvas(it)) }
                                    }.getOrNull()
                                }
                                break
                            }
                            // If no ancestor has the content id, the walk ends at the first
                            // non-View parent and the snapshot stays null.
                            view = view.parent as? View ?: break
                        }
                    }
                }
                snapshot
            }
            21 -> {
                val controller = boundReceiver as BridgeWebController
                // Once released this does nothing; otherwise it hides the view, stops loading and
                // detaches the bridge before clearing history.
                if (!controller.released) {
                    val webView = controller.webView
                    webView.visibility = View.INVISIBLE
                    webView.stopLoading()
                    controller.detachBridge()
                    webView.clearHistory()
                }
                Unit
            }
            22, 27 -> {
                (boundReceiver as ArticleFeedViewModel).clearActiveRequest()
                Unit
            }
            23 -> {
                val feed = boundReceiver as ArticleFeedViewModel
                val session = feed.session
                if (session != null) {
                    val state = feed.currentState()
                    // Reloads only with a session and a state, and only while neither a continue
                    // nor a create is in progress.
                    if (state != null && !state.continuing && !state.creating) {
                        // With no last page, page 0 is loaded. The cache flag passes through only
                        // for a cached state above page 0, so page 0 always loads without it.
                        val page = feed.lastPage ?: 0
                        feed.loadPage(session, page, state.fromCache && page > 0)
                    }
                }
                Unit
            }
            24 -> {
                val feed = boundReceiver as ArticleFeedViewModel
                val session = feed.session
                if (session != null) {
                    val state = feed.currentState()
                    if (state != null && !state.continuing && !state.creating) {
                        val fromCache = state.fromCache
                        // A cached state may page on despite an error, but a live state pages on
                        // only when it has no error.
                        if (fromCache || state.error == null) {
                            val page = state.page
                            // The product is computed in Long. With page 2, pageSize 20 and
                            // totalCount 70, the check is 3 * 20 = 60 < 70, so page 3 loads. With
                            // totalCount 60 nothing loads.
                            if ((page + 1L) * state.pageSize < state.totalCount) {
                                feed.loadPage(session, page + 1, fromCache)
                            }
                        }
                    }
                }
                Unit
            }
            25 -> {
                val feed = boundReceiver as ArticleFeedViewModel
                val session = feed.session
                if (session != null) {
                    val planViewModel = feed.planViewModel
                    if (planViewModel != null) {
                        val state = feed.currentState()
                        if (state != null) {
                            val selected = state.selectedCanvasId
                            if (selected != null) {
                                // 선택한 캔버스가 현재 대상 목록에 있을 때만 이어 쓴다.
                                val canvasId = selected.takeIf { id -> state.targets.any { it.canvasId == id } }
                                if (canvasId != null) {
                                    val continuing = state.continuing
                                    val fromCache = state.fromCache
                                    // Proceeds only if not already continuing (unless the state is
                                    // cached), not creating, and the session is still active. It
                                    // then logs the choice and cancels any running job. It marks
                                    // the state continuing before starting the continue task as
                                    // the new activeJob.
                                    if ((!continuing || fromCache) && !state.creating && feed.isSessionActive(session)) {
                                        session.analytics.log("choice", "continue", "from_cache" to fromCache)
                                        feed.activeJob?.cancel()
                                        feed.updateState(state.copy(continuing = true))
                                        feed.activeJob = feed.launchTask(
                                            ContinueArticleCoroutine(planViewModel, canvasId, feed, session, state, null),
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                Unit
            }
            26 -> {
                val feed = boundReceiver as ArticleFeedViewModel
                val session = feed.session
                if (session != null) {
                    val planViewModel = feed.planViewModel
                    if (planViewModel != null) {
                        val state = feed.currentState()
                        if (state != null && !state.continuing && !state.creating && feed.isSessionActive(session)) {
                            val error = state.error
                            // Admits only a state with no error or with one of these four
                            // network-type errors; any other error leaves the state untouched.
                            if (error == null || listOf(
                                    CoreErrorCategory.OFFLINE,
                                    CoreErrorCategory.NEEDS_NETWORK,
                                    CoreErrorCategory.TIMEOUT,
                                    CoreErrorCategory.TLS,
                                ).contains(error)
                            ) {
                                // Given the check above, this holds only for a live state with no
                                // error. For example, a live state with TIMEOUT, or any cached
                                // state, is set to NEEDS_NETWORK instead of starting a create.
                                if (!state.fromCache && !listOf(
                                        CoreErrorCategory.OFFLINE,
                                        CoreErrorCategory.NEEDS_NETWORK,
                                        CoreErrorCategory.TIMEOUT,
                                        CoreErrorCategory.TLS,
                                    ).contains(error)
                                ) {
                                    session.analytics.log("choice", "create")
                                    feed.updateState(state.copy(creating = true))
                                    feed.activeJob = feed.launchTask(CreateArticleCoroutine(session, feed, planViewModel, null))
                                } else {
                                    feed.updateState(state.copy(error = CoreErrorCategory.NEEDS_NETWORK))
                                }
                            }
                        }
                    }
                }
                Unit
            }
            28 -> {
                val tripCreate = boundReceiver as TripCreateViewModel
                if (!tripCreate.isBusy()) {
                    val creation = tripCreate.pendingCreation()
                    if (creation != null) {
                        val taskId = creation.taskId
                        // The sequence is incremented before launch, and the new value goes to the
                        // confirm job, so each confirmation gets a distinct number.
                        val seq = ++tripCreate.requestSeq
                        tripCreate.setConfirming(true)
                        tripCreate.confirmJob = tripCreate.viewModelScope.launch(
                            block = ConfirmTripCreationCoroutine(tripCreate, taskId, seq, null),
                        )
                    }
                }
                Unit
            }
            else -> {
                // Any other kind dismisses the create flow on the canvas list, but only when that
                // list is not busy.
                val canvasList = boundReceiver as CanvasListViewModel
                if (!canvasList.isBusy()) {
                    canvasList.dismissCreate()
                }
                Unit
            }
        }
    }
}
