/*
 * Holds the state of one canvas's detail screen as Compose snapshot state and drives its loads and
 * edits through CoreClientApi. open or initialize binds the canvas id in the SavedStateHandle,
 * then loads the cached canvas and then the editable snapshot into canvasState, which most other
 * views read. These views include the map target and overlay, trip links, translations, the
 * original article and the poster. Edits go through submitEdit or the memo queue; jobs are chained
 * so that ordered edits run one at a time, and each result is written back with setCanvas.
 * Asynchronous results are checked against sequence counters, dayEditGeneration and the captured
 * ownerUserId, so a result started for an older selection, user or locale is dropped. markDenied
 * clears the canvas-bound state when reading is refused, and reset clears it when the signed-in
 * owner changes.
 */
package app.jalvenor

import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.referentialEqualityPolicy
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.bridge.WechatDisclosure
import app.feedback.UiFeedback
import articles.ArticleReader
import com.ixtanor.core.shared.ContentKind
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.DraftStatus
import com.ixtanor.core.shared.EditKind
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.TransportMode
import com.ixtanor.core.shared.XpTripCreateSource
import com.ixtanor.core.shared.XpTripItem
import com.ixtanor.core.shared.MemberRole
import com.ixtanor.core.shared.JalvenorOverviewScope
import com.ixtanor.core.shared.XpAnalyticsAttempt
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpDraftView
import com.ixtanor.core.shared.XpEdit
import com.ixtanor.core.shared.XpPoiSearch
import com.ixtanor.core.shared.XpRbSegment
import com.ixtanor.core.shared.XpRbStop
import com.ixtanor.core.shared.XpCanvasListItem
import com.ixtanor.core.shared.XpJalvenorTripLink
import com.ixtanor.core.shared.XpShare
import com.ixtanor.core.shared.XpPoster
import dalvorix.PageTracker
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineStart
import kotlin.jvm.internal.Ref
import app.ui.DispatchLambda
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import memos.memoTargetKey
import state.RoadbookOverview
import state.SavedCanvasState
import state.buildRoadbookOverview
import stops.findSelectableStop
import java.net.URI
import java.time.LocalDate
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/**
 * Saved-state key that holds the bound canvas id; open writes it once, and canvasId reads it
 * unless canvasIdOverride is set.
 */
internal const val CANVAS_DETAIL_CANVAS_ID_ARG = "canvasId"
/**
 * Saved-state key for the map target, stored as a four-entry string list that setMapTarget writes
 * and consumeMapTarget removes.
 */
internal const val CANVAS_DETAIL_MAP_TARGET_ARG = "mapTarget"
// A memo is saved once typing has paused this long.
internal const val MEMO_SAVE_DELAY_MS = 1000L

/**
 * Hilt injects the core client and the SavedStateHandle; the handle survives process death, so the
 * canvas id, the map target, memo drafts, anchors and introduction modes come back with it.
 */
@HiltViewModel
class CanvasDetailViewModel @Inject constructor(
    val client: CoreClientApi,
    val savedState: SavedStateHandle,
) : ViewModel() {
    /**
     * Each of the Seq and generation counters is read before a coroutine starts and compared after
     * it resumes. Bumping one, as the reset and clear methods do, makes any result still in flight
     * stale.
     */
    var tripLoadSeq: Long = 0L
    var tripsJob: Job? = null
    var tripsLoaded: Boolean = false
    var stopTripsSeq: Long = 0L
    var linkJob: Job? = null
    var stopTripsJob: Job? = null
    var stopTripsOccurrenceId: String? = null
    var loadJob: Job? = null
    var syncJob: Job? = null
    var shareJob: Job? = null
    var shareSeq: Long = 0L
    /**
     * The signed-in user this state belongs to. Many coroutines capture it before launch and drop
     * their result if it changed while they were suspended.
     */
    var ownerUserId: Long? = null
    var pendingAction: PendingAction? = null
    /**
     * Set only by markDenied(true), and cleared again by initialize. While it is set, isShareReady
     * is false and initialize will not move the load state to READY from a cached canvas.
     */
    var accessDenied: Boolean = false
    var dayEditGeneration: Long = 0L
    var overviewJob: Job? = null
    var canvasIdOverride: String? = null
    var restored: Boolean = false
    var locale: String? = null
    var translationSeq: Long = 0L
    var pendingEdit: PendingEdit? = null
    var memoJob: Job? = null
    var queuedEditJob: Job? = null
    var articleReader: ArticleReader? = null
    var articleReturnsToSplit: Boolean = false
    /**
     * True between initialize and reset. Many loaders and permission checks return early or answer
     * false while it is false.
     */
    var started: Boolean = false

    val savedCanvasState = SavedCanvasState(savedState)

    // Restores the map target saved as [kind, dayIndex, segmentKey, showPassageNotice].
    val mapTargetState = mutableStateOf(
        savedState.get<ArrayList<String>>(CANVAS_DETAIL_MAP_TARGET_ARG)?.let { list ->
            runCatching {
                // A list with fewer than two entries, an unknown ItemScope name or a non-numeric
                // day index throws inside runCatching, so the restored target becomes null instead
                // of crashing.
                MapTarget(
                    ItemScope.valueOf(list[0]),
                    list[1].toInt(),
                    list.getOrNull(2),
                    list.getOrNull(3) == "true",
                )
            }.getOrNull()
        },
    )
    /**
     * The single segment that a SEGMENT map target resolves to, and the roadbook overview for the
     * JALVENOR_ALL or JALVENOR_DAY targets. refreshMapOverlay and consumeMapTarget reset both.
     */
    val overlayState = mutableStateOf<XpRbSegment?>(null)
    val overviewState = mutableStateOf<RoadbookOverview?>(null)
    val loadState = mutableStateOf(LoadState.LOADING)
    /**
     * Referential equality makes every setCanvas with a new object notify readers, even when it
     * equals the old one. localizedDisplayJson also relies on this identity when it pairs a
     * translation with the canvas it was made for.
     */
    val canvasState = mutableStateOf<XpCanvas?>(null, referentialEqualityPolicy())
    val noticeState = mutableStateOf<String?>(null)
    val refreshingState = mutableStateOf(false)
    val errorState = mutableStateOf<String?>(null)
    val statusState = mutableStateOf<String?>(null)
    val openArticleState = mutableStateOf<OriginalArticleOwner?>(null)
    val layoutState = mutableStateOf(ScreenLayout.FULL)
    val selectedPaneState = mutableStateOf(WorkspaceTab.ARRANGE)
    val dialogState = mutableStateOf<String?>(null)
    // Failed or conflicting drafts the user must retry or discard before leaving; null when none.
    val draftState = mutableStateOf<List<XpDraftView>?>(null)
    val sheetState = mutableStateOf<String?>(null)
    val shareLoadingState = mutableStateOf(false)
    val shareMessageState = mutableStateOf<String?>(null)
    val syncingState = mutableStateOf(false)
    val tripCandidatesState = mutableStateOf<List<XpJalvenorTripLink>>(emptyList())
    val tripsLoadingState = mutableStateOf(false)
    val tripsErrorState = mutableStateOf<String?>(null)
    val stopTripsState = mutableStateOf<List<XpJalvenorTripLink>>(emptyList())
    val stopFocusState = mutableStateOf<JalvenorLinkedTripFocus?>(null)
    /**
     * Bumped by clearSelectedTrip so that observers can tell a new stop selection from a repeat of
     * the same values.
     */
    val selectionVersion = mutableLongStateOf(0L)
    val selectedDayIndexState = mutableStateOf<Int?>(null)
    val selectedStopState = mutableStateOf<SelectableStop?>(null)
    val focusStopMissingState = mutableStateOf(false)
    val stopTripsLoadingState = mutableStateOf(false)
    val linkingState = mutableStateOf(false)
    val stopTripsErrorState = mutableStateOf<String?>(null)
    val pendingLinkState = mutableStateOf<XpJalvenorTripLink?>(null)
    val linkResultState = mutableStateOf<String?>(null)
    // The stop a trip is being planned for from its menu; the destination dialog shows while set.
    val tripCreateSource = mutableStateOf<XpTripCreateSource?>(null)
    // The roadbook day screen: each day's introduction mode (kept in the saved state too) and a
    // count of progress steps it follows.
    val introductionModes = mutableStateMapOf<String, PreviewMode>()
    val jalvenorCounter = mutableLongStateOf(0L)

    /**
     * The mode is kept in both the in-memory map and the saved state, under the key
     * "introduction:" plus the day id, as the enum name.
     */
    fun setIntroductionMode(dayId: String, mode: PreviewMode) {
        introductionModes[dayId] = mode
        savedState["introduction:$dayId"] = mode.name
    }
    /**
     * Child of viewModelScope's job, so it is cancelled with the scope. reset cancels only its
     * children, which leaves it usable for later jobs.
     */
    val editJobs = SupervisorJob(viewModelScope.coroutineContext[Job])
    /**
     * In-progress text per edit field; markDenied empties it along with the other canvas-bound
     * state.
     */
    val editBuffers = SnapshotStateMap<String, String>()
    val dayEditState = mutableStateOf<CanvasDetailDayEditUi?>(null)
    val sharedViewUrlState = mutableStateOf<String?>(null)
    /**
     * Bumped by selectDay on jalvenor canvases only, so the day list can react with a scroll even
     * when the same index is chosen again.
     */
    val dayScrollVersion = mutableLongStateOf(0L)
    /**
     * A translation and the exact canvas object it was made for. localizedDisplayJson uses it only
     * while that object is still the current canvas.
     */
    val localizedDisplayState = mutableStateOf<Pair<XpCanvas, String>?>(null)
    val cityEditTargetState = mutableStateOf<String?>(null)
    val cityEditSuggestionState = mutableStateOf<String?>(null)

    /**
     * On first read, an empty map is created and put into the saved state under "memoDrafts".
     * Later reads return the stored map, so removing from or adding to it goes through the
     * handle's entry.
     */
    val memoDrafts: MutableMap<String, String> get() {
        val SAVED_STATE_MEMO_DRAFTS = "memoDrafts"
        return savedState.get<MutableMap<String, String>>(SAVED_STATE_MEMO_DRAFTS)
            ?: mutableMapOf<String, String>().also { savedState[SAVED_STATE_MEMO_DRAFTS] = it }
    }

    /**
     * Suspending form of discardDraft: the caller waits until the core has discarded the draft and
     * the returned canvas is shown. A draft view without a target key or field does nothing.
     */
    suspend fun applyDraftDiscard(view: XpDraftView) {
        val targetKey = view.targetKey ?: return
        val field = view.field ?: return
        try {
            setCanvas(client.draftDiscard(canvasId(), targetKey, field))
        } catch (e: CoreException) {
            showError(e.displayMessage)
        }
    }

    /**
     * A READ_DENIED failure marks the screen denied and remembers it. Any other CoreException just
     * yields null, so callers treat both as "no fresh canvas".
     */
    suspend fun fetchDisplayCanvas(): XpCanvas? {
        return try {
            client.fetchCanvasDisplay(canvasId())
        } catch (e: CoreException) {
            if (e.category == CoreErrorCategory.READ_DENIED) {
                markDenied(true)
            }
            null
        }
    }

    /**
     * Same error handling as fetchDisplayCanvas, but it reads the editable snapshot. Loads,
     * refreshes, overlays and trip links all go through it.
     */
    suspend fun fetchEditableCanvas(): XpCanvas? {
        return try {
            client.fetchEditableSnapshot(canvasId())
        } catch (e: CoreException) {
            if (e.category == CoreErrorCategory.READ_DENIED) {
                markDenied(true)
            }
            null
        }
    }

    /**
     * Shows the cached canvas if one exists. A CoreException from the cache read is ignored, so
     * the network load that follows in initialize still runs.
     */
    suspend fun refreshFromCache() {
        try {
            val canvas = client.readCanvasCache(canvasId())
            if (canvas != null) {
                setCanvas(canvas)
            }
        } catch (e: CoreException) {
        }
    }

    fun shareUrl(share: XpShare): String {
        val token = requireNotNull(share.token)
        require(IdPatterns.idPattern.matches(token))
        val raw = requireNotNull(share.url)
        val uri = URI(raw)
        val host = requireNotNull(uri.host)
        require(uri.scheme.equals("https", ignoreCase = true))
        require(uri.rawUserInfo == null && uri.rawQuery == null && uri.rawFragment == null)
        require(uri.port == -1 || uri.port in 1..65535)
        require(uri.rawPath == "/app/s/$token" || uri.rawPath == "/s/$token")
        return URI("https", null, host, uri.port, "/api/share/$token/view", null, null).toASCIIString()
    }

    /**
     * True only while the view model is started, still belongs to the expected owner, and has seen
     * no day-edit generation bump. The selected day must also still have the expected id, and the
     * caller's stillCurrent check must pass. startStopMutation checks it both before and after its
     * network call.
     */
    fun isCurrentOrNoNetworkEdit(
        expectedOwnerUserId: Long?,
        expectedGeneration: Long,
        expectedDayId: String,
        stillCurrent: () -> Boolean,
    ): Boolean {
        if (started && ownerUserId == expectedOwnerUserId && dayEditGeneration == expectedGeneration) {
            if (selectedDay()?.dayId == expectedDayId && stillCurrent()) {
                return true
            }
        }
        return false
    }

    /**
     * A target with the same kind, day and segment as the current one is ignored, so repeated taps
     * neither re-show the notice nor restart the overlay load.
     */
    fun setMapTarget(target: MapTarget, today: LocalDate = LocalDate.now()) {
        val current = currentMapTarget()
        val segmentKey = target.segmentKey
        val dayIndex = target.dayIndex
        val kind = target.kind
        if (current != null && current.kind == kind && current.dayIndex == dayIndex && current.segmentKey == segmentKey) {
            return
        }
        val canvas = currentCanvas()
        // Only jalvenor targets can show the notice: the whole-jalvenor and day kinds, or a
        // segment whose key is on the matching day.
        val isRoadTarget = if (canvas != null && canvas.isJalvenor()) {
            when (kind) {
                ItemScope.JALVENOR_ALL, ItemScope.JALVENOR_DAY -> true
                ItemScope.SEGMENT -> currentCanvas()?.days
                    ?.firstOrNull { it.index == dayIndex }
                    ?.segments
                    ?.any { it.segmentKey == segmentKey } == true
                else -> false
            }
        } else {
            false
        }
        // The notice flag is kept per canvas in the core client's flag store, and holds the date
        // stamp of the last day it was shown.
        val flagKey = "road-passage-notice:" + canvasId()
        // Date stamp as yyyyMMdd, so the notice shows at most once a day.
        val yearPart = today.year * 10000L
        // Year × 10000 + month × 100 + day: month 12, day 31 adds 1231, so each calendar day
        // yields a distinct number. A stored stamp that differs from today's shows the notice
        // again.
        val stamp = today.monthValue * 100L + yearPart + today.dayOfMonth
        var showNotice = false
        if (isRoadTarget) {
            val last = client.flag(flagKey)
            if (last == null || last != stamp) {
                showNotice = true
            }
        }
        if (showNotice) {
            client.setFlag(flagKey, stamp)
        }
        mapTargetState.value = MapTarget(kind, dayIndex, segmentKey, showNotice)
        // A missing segment key is written as an empty string, so the saved list always has four
        // entries for the restore at the top of the class.
        savedState[CANVAS_DETAIL_MAP_TARGET_ARG] =
            arrayListOf(kind.name, dayIndex.toString(), segmentKey ?: "", showNotice.toString())
        // Starts the overlay or overview load for the new target; this runs only if the view model
        // is started.
        refreshMapOverlay()
    }

    /**
     * An override wins. Otherwise the id bound in the saved state is required, and a missing entry
     * throws IllegalStateException from checkNotNull.
     */
    fun canvasId(): String {
        val override = canvasIdOverride
        if (override == null) {
            return checkNotNull(savedState.get<Any>(CANVAS_DETAIL_CANVAS_ID_ARG)) as String
        }
        return override
    }

    /**
     * Uses the index chosen by currentDayIndex; a canvas without days gives null through
     * getOrNull.
     */
    fun selectedDay(): XpCanvasDay? =
        currentCanvas()?.days?.getOrNull(currentDayIndex())

    /**
     * In the "zh" locale it always returns null. Otherwise it returns the translation stored for
     * this exact canvas object, and falls back to the canvas's own localizedDisplayJson.
     */
    fun localizedDisplayJson(): String? {
        if (locale != "zh") {
            val display = localizedDisplayState.value?.takeIf { it.first === currentCanvas() }?.second
            if (display != null) {
                return display
            }
            return currentCanvas()?.localizedDisplayJson
        }
        return null
    }

    fun currentLoadState(): LoadState = loadState.value

    // The trips shell waits for this before it treats the selected canvas as ready.
    val loaded: Boolean get() = currentLoadState() == LoadState.READY

    fun currentMapTarget(): MapTarget? = mapTargetState.value

    /**
     * The open article counts only while it equals the current articleKey. A change of owner,
     * work, article or revision, or a canvas that no longer qualifies, makes it read as closed.
     */
    fun isArticleOpen(): Boolean =
        openArticleState.value != null && openArticleState.value == articleKey()

    // The canvas's original article may be shown (and its route stay open) unless reading the
    // canvas was denied.
    fun isShareReady(): Boolean = !accessDenied && currentLoadState() != LoadState.DENIED

    // The open original article is the detail in focus; the trips shell hides its list beside it.
    val detailFocus: OriginalArticleOwner? get() = if (isArticleOpen()) openArticleState.value else null

    // The focused detail fills the screen instead of sharing it with the list.
    val isExpanded: Boolean get() = detailFocus != null && layoutState.value == ScreenLayout.FULL

    // The focus the layout was last chosen for, and the scroll anchor kept for it.
    val lastFocus = mutableStateOf<OriginalArticleOwner?>(null)
    var focusAnchor: JalvenorScrollAnchor? = null

    // Only a focused detail has a full-screen layout to switch to.
    val canExpand: Boolean get() = detailFocus != null

    /**
     * Prefers the user's selection when it is in range, then the canvas's own selectedDayIndex,
     * then 0. For example, a selection of 5 on a three-day canvas falls back to the canvas's
     * index.
     */
    fun currentDayIndex(): Int {
        val canvas = currentCanvas()
        if (canvas != null) {
            val selected = selectedDayIndexState.value
            if (selected != null && selected in canvas.days.indices) {
                return selected
            }
            val selectedDayIndex = canvas.selectedDayIndex
            if (selectedDayIndex >= 0 && selectedDayIndex < canvas.days.size) {
                return selectedDayIndex
            }
        }
        return 0
    }

    fun currentPane(): WorkspaceTab = selectedPaneState.value

    fun isLinking(): Boolean = linkingState.value

    fun tripCandidates(): List<XpJalvenorTripLink> = tripCandidatesState.value

    /**
     * Arrange and ledger are always offered. Collaboration is added only for a TRIP canvas that is
     * not public.
     */
    fun availablePanes(): List<WorkspaceTab> = buildList {
        add(WorkspaceTab.ARRANGE)
        add(WorkspaceTab.LEDGER)
        if (currentCanvas()?.kind == ContentKind.TRIP && !isPublicCanvas()) {
            add(WorkspaceTab.COLLAB)
        }
    }

    // Memo edits run one after another; each waits for the previous one.
    fun enqueueMemoEdit(edit: XpEdit, waitFor: Deferred<*>?) {
        // The previous job is captured before the new one replaces it in memoJob, so each edit
        // joins the one enqueued just before it.
        val previous = memoJob
        // The job starts lazily, so memoJob points at it and the completion handler is registered
        // before its body can run.
        val job = viewModelScope.launch(start = CoroutineStart.LAZY) {
            previous?.join()
            waitFor?.await()
            try {
                setCanvas(client.mutateField(canvasId(), edit))
            } catch (e: CoreException) {
                showError(e.displayMessage)
            }
        }
        memoJob = job
        // Clears memoJob only if no newer edit has replaced it, so a finished older job cannot
        // unlink the tail of the queue.
        job.invokeOnCompletion {
            if (memoJob === job) {
                memoJob = null
            }
        }
        job.start()
    }

    fun isPublicCanvas(): Boolean = currentCanvas()?.isPublic == true

    fun isJalvenorCanvas(): Boolean = currentCanvas()?.isJalvenor() == true

    /**
     * Sends one field edit and shows the returned canvas. Queued kinds wait for the previous
     * queued job. A start of LAZY for non-queued kinds returns an unstarted job that the caller
     * must start. Results and errors are dropped when the owner changed during the call.
     */
    fun submitEdit(
        edit: XpEdit,
        attempt: XpAnalyticsAttempt?,
        start: CoroutineStart,
        prepare: ((XpEdit) -> Unit)?,
        onSaved: ((XpCanvas) -> Unit)?,
    ): Job {
        val target = currentMapTarget()
        val kind = edit.kind
        // City (10) and day (11) edits are queued behind each other.
        val queued = kind == 10 || kind == 11
        // Only queued kinds chain on queuedEditJob; other edits run independently of each other.
        val previous = if (queued) queuedEditJob else null
        val owner = ownerUserId
        // For kind 11 the day is identified by its id before launch, because the edits queued
        // ahead of it may shift day indices. If two days share the index, singleOrNull gives null
        // and no re-lookup happens.
        val dayId = if (kind == 11) {
            currentCanvas()?.days?.singleOrNull { it.index == edit.dayIndex }?.dayId
        } else {
            null
        }
        // A queued edit always clears the map target. One of these kinds clears a POINT target
        // only when its source or target day is the target's day; other edits leave the target
        // alone.
        val movesStop = edit.kind == 6 || edit.kind == 7 || edit.kind == 9 || edit.kind == 12
        if (target != null) {
            if (!queued) {
                if (target.kind == ItemScope.POINT && movesStop &&
                    (edit.dayIndex == target.dayIndex || edit.targetDayIndex == target.dayIndex)
                ) {
                    consumeMapTarget()
                }
            } else {
                consumeMapTarget()
            }
        }
        if (edit.kind == 13 || edit.kind == 14) {
            val targetId = edit.targetId
            if (targetId != null) {
                // Kinds 13 and 14 drop the local memo draft kept under "rb:" + target id + ":" +
                // kind, such as "rb:a1:13" for target "a1" and kind 13.
                memoDrafts.remove("rb:" + targetId + ":" + edit.kind)
            }
        }
        // prepare runs inside the job, after the previous queued edit finished, so it sees the
        // canvas that edit produced.
        val job = viewModelScope.launch(start = if (queued) CoroutineStart.LAZY else start) {
            previous?.join()
            prepare?.invoke(edit)
            // A day removal finds its day again by id once the edits queued before it have run.
            if (dayId != null) {
                // If the day has gone by then, the job ends without sending anything.
                edit.dayIndex = currentCanvas()?.days?.singleOrNull { it.dayId == dayId }?.index ?: return@launch
            }
            try {
                val updated = client.mutateField(canvasId(), edit)
                // A reply that arrives after the owner changed is discarded, and onSaved is not
                // called.
                if (ownerUserId != owner) return@launch
                setCanvas(updated)
                onSaved?.invoke(updated)
            } catch (e: CoreException) {
                if (ownerUserId == owner) {
                    showError(e.displayMessage)
                }
            }
        }
        // Same lazy-start pattern as enqueueMemoEdit: the job is linked as the queue tail before
        // it starts, and it unlinks itself only if it is still the tail.
        if (queued) {
            queuedEditJob = job
            job.invokeOnCompletion {
                if (queuedEditJob === job) {
                    queuedEditJob = null
                }
            }
            job.start()
        }
        return job
    }

    /**
     * Always cancels the previous load and clears both overlay values first, so a stale overlay is
     * never shown for a new or missing target.
     */
    fun refreshMapOverlay() {
        overviewJob?.cancel()
        overviewJob = null
        overlayState.value = null
        overviewState.value = null
        if (!started) return
        val target = currentMapTarget() ?: return
        val dayIndex = target.dayIndex
        when (target.kind) {
            ItemScope.JALVENOR_ALL, ItemScope.JALVENOR_DAY -> {
                // A day-scoped overview needs the day's id; a missing day or id leaves the
                // overview empty.
                val scope = if (target.kind != ItemScope.JALVENOR_ALL) {
                    val days = currentCanvas()?.days ?: return
                    val dayId = days.firstOrNull { it.index == dayIndex }?.dayId ?: return
                    JalvenorOverviewScope.Day(dayId)
                } else {
                    JalvenorOverviewScope.All
                }
                val canvas = currentCanvas() ?: return
                // A public canvas builds the overview from the canvas already loaded, with no
                // fetch.
                if (canvas.isPublic) {
                    overviewState.value = buildRoadbookOverview(canvas, scope)
                    return
                }
                val owner = ownerUserId
                overviewJob = viewModelScope.launch {
                    val snapshot = fetchEditableCanvas() ?: return@launch
                    // The snapshot is applied only if the owner is the same and the target did not
                    // change while fetching.
                    if (ownerUserId == owner && currentMapTarget() == target) {
                        overviewState.value = buildRoadbookOverview(snapshot, scope)
                    }
                }
            }
            ItemScope.SEGMENT -> {
                val days = currentCanvas()?.days ?: return
                val day = days.firstOrNull { it.index == dayIndex } ?: return
                val dayId = day.dayId ?: return
                val segmentKey = target.segmentKey ?: return
                val owner = ownerUserId
                overviewJob = viewModelScope.launch {
                    val snapshot = fetchEditableCanvas() ?: return@launch
                    if (ownerUserId == owner && currentMapTarget() == target) {
                        // Looks the day up by id in the fresh snapshot, because indices may differ
                        // from the canvas the target was set against.
                        overlayState.value = snapshot.days
                            ?.firstOrNull { it.dayId == dayId }
                            ?.segments
                            ?.firstOrNull { it.segmentKey == segmentKey }
                    }
                }
            }
            else -> Unit
        }
    }

    /**
     * Runs only for a stop that canEditStop accepts and while no link or unlink is running. Each
     * call cancels the earlier stop-trips load and takes a new sequence number.
     */
    fun loadStopTrips(occurrenceId: String) {
        val stop = findStop(occurrenceId)
        if (stop != null && canEditStop(stop) && !isLinking()) {
            stopTripsJob?.cancel()
            val seq = ++stopTripsSeq
            stopTripsOccurrenceId = occurrenceId
            setStopTripsLoading(true)
            setStopTripsError(null)
            stopTripsJob = viewModelScope.launch {
                try {
                    val snapshot = fetchEditableCanvas()
                    // A newer loadStopTrips or clearStopTrips bumped the counter, so this result
                    // is dropped.
                    if (seq != stopTripsSeq) return@launch
                    if (snapshot != null) {
                        setCanvas(snapshot)
                    }
                    // Filters the current trip candidates to those linked to this stop's
                    // occurrence. A failed fetch still filters the candidates already held.
                    stopTripsState.value = tripCandidates().filter { it.occurrenceId == stop.occurrenceId }
                } finally {
                    // Only the latest load clears the spinner; a cancelled older one leaves it to
                    // its successor.
                    if (seq == stopTripsSeq) {
                        setStopTripsLoading(false)
                    }
                }
            }
        }
    }

    /**
     * Loads once per reset: tripsLoaded stays true after a matching snapshot. Public, read-denied
     * and NONE-role canvases are skipped, as is any canvas before the load state is READY.
     */
    fun loadTripCandidates() {
        if (!started) return
        val canvas = currentCanvas()?.takeUnless {
            it.isPublic || it.readDenied || it.role == MemberRole.NONE
        } ?: return
        if (!tripsLoaded && !tripsLoadingState.value && currentLoadState() == LoadState.READY) {
            // The counter is read but not bumped here; resetTripCandidates bumps it to make this
            // load stale.
            val seq = tripLoadSeq
            setTripsLoading(true)
            tripsErrorState.value = null
            tripsJob = viewModelScope.launch {
                val snapshot = fetchEditableCanvas()
                if (seq != tripLoadSeq) return@launch
                // A failed fetch or a snapshot of another canvas leaves tripsLoaded false, so a
                // later call tries again. Either way, the loading flag is cleared.
                if (snapshot != null && snapshot.canvasId == canvas.canvasId) {
                    setCanvas(snapshot)
                    tripsLoaded = true
                }
                setTripsLoading(false)
            }
        }
    }

    /**
     * A new non-null owner resets all canvas-bound state first. After that, the started flag makes
     * repeated calls no-ops until the next reset.
     */
    fun initialize(ownerUserId: Long?) {
        if (ownerUserId != null && this.ownerUserId != ownerUserId) {
            reset()
            this.ownerUserId = ownerUserId
        }
        if (started) return
        started = true
        accessDenied = false
        loadJob = viewModelScope.launch {
            refreshFromCache()
            val canvas = fetchEditableCanvas()
            if (canvas != null) {
                setCanvas(canvas)
                setLoadState(LoadState.READY)
            } else if (currentCanvas() != null && !accessDenied) {
                setLoadState(LoadState.READY)
            }
        }
    }

    /**
     * Binds this view model to [canvasId] once (it never rebinds), starts the load for [ownerUserId]
     * and, once the canvas is in, applies a linked-trip [focus]; [onFocusApplied] then consumes it.
     */
    suspend fun open(canvasId: String, ownerUserId: Long?, focus: JalvenorLinkedTripFocus?, onFocusApplied: () -> Unit) {
        // A second open with the same id is allowed and only re-runs initialize. A different id
        // throws, because the saved id decides every call's target.
        val boundId = savedState.get<String>(CANVAS_DETAIL_CANVAS_ID_ARG)
        if (boundId == null) {
            savedState[CANVAS_DETAIL_CANVAS_ID_ARG] = canvasId
        } else if (boundId != canvasId) {
            throw IllegalStateException("pane VM never rebinds")
        }
        initialize(ownerUserId)
        if (focus != null) {
            // The focus is applied only after the first load, so the stops it points at are
            // present.
            loadJob?.join()
            setStopFocus(focus)
            syncSelectedDayFromTripStops()
            onFocusApplied()
        }
    }

    /**
     * Runs the pending action first. onDone is called whether or not the fetch succeeded, because
     * a CoreException there becomes null.
     */
    fun refresh(onDone: () -> Unit) {
        pendingAction?.invoke()
        viewModelScope.launch {
            val canvas = fetchEditableCanvas()
            if (canvas != null) {
                setCanvas(canvas)
            }
            onDone()
        }
    }

    suspend fun readCachedCanvas(): XpCanvas? {
        return try {
            client.readCanvasCache(canvasId())
        } catch (e: CoreException) {
            if (e.category == CoreErrorCategory.READ_DENIED) {
                // A denial seen here clears the screen without remembering it, unlike the fetch
                // paths, so accessDenied keeps its value.
                markDenied(false)
            }
            null
        }
    }

    /**
     * Drops everything tied to the canvas: translations, the article, the city edit, the trip
     * selection, sync, the map target, pending edits and day edits. Then it nulls the canvas and
     * shows DENIED. Unlike reset, it keeps started, the load and share jobs, and the owner.
     */
    fun markDenied(rememberDenied: Boolean) {
        translationSeq += 1L
        localizedDisplayState.value = null
        openArticleState.value = null
        articleReader = null
        articleReturnsToSplit = false
        clearCityEdit()
        clearSelectedTrip()
        cancelSync()
        consumeMapTarget()
        cancelPendingEdit(pendingEdit)
        dayEditGeneration += 1L
        dayEditState.value = null
        editBuffers.clear()
        if (rememberDenied) {
            accessDenied = true
        }
        setCanvas(null)
        noticeState.value = null
        setRefreshing(false)
        statusState.value = null
        setLoadState(LoadState.DENIED)
    }

    /**
     * Every locale change bumps translationSeq and clears the old translation, so a fetch still in
     * flight for the previous locale cannot apply.
     */
    suspend fun updateLocale(locale: String) {
        val previous = this.locale
        if (previous == locale) return
        this.locale = locale
        val seq = translationSeq + 1L
        translationSeq = seq
        localizedDisplayState.value = null
        // A fetch happens only when switching to "en" from an already known locale after start.
        // The first locale ever set only records the value.
        if (previous == null || locale != "en" || !started) return
        loadJob?.join()
        if (seq != translationSeq) return
        // Jalvenor canvases are skipped here; their text comes from loadRoadTranslations.
        val canvas = currentCanvas()?.takeIf { !it.isJalvenor() } ?: return
        val requestedId = canvasId()
        val display = try {
            client.fetchCanvasDisplay(requestedId)
        } catch (e: CoreException) {
            // ensureActive rethrows if this coroutine was cancelled during the call, so a
            // cancelled request never marks the screen denied.
            coroutineContext.ensureActive()
            if (seq == translationSeq && started && canvasId() == requestedId &&
                e.category == CoreErrorCategory.READ_DENIED
            ) {
                markDenied(true)
            }
            return
        }
        coroutineContext.ensureActive()
        if (seq == translationSeq && started && canvasId() == requestedId && currentCanvas() === canvas) {
            if (display.readDenied) {
                markDenied(true)
                return
            }
            // The display is used only if it describes the same canvas id, title and editable
            // revision as the canvas that was current when the request started.
            if (display.canvasId == canvas.canvasId &&
                display.title == canvas.title &&
                display.editableUpdatedAt == canvas.editableUpdatedAt
            ) {
                val localizedDisplayJson = display.localizedDisplayJson
                if (localizedDisplayJson != null) {
                    localizedDisplayState.value = canvas to localizedDisplayJson
                }
            }
        }
    }

    /**
     * Only for "en" after start, and never while the stored locale is "zh". It reads
     * translationSeq without bumping it, so a later updateLocale invalidates this request.
     */
    suspend fun loadRoadTranslations(locale: String) {
        if (locale != "en" || !started) return
        loadJob?.join()
        coroutineContext.ensureActive()
        if (!started || this.locale == "zh") return
        val seq = translationSeq
        val canvas = currentCanvas()?.takeIf { canTranslateRoad(it) } ?: return
        // A canvas without a non-blank editable revision is not translated, because the reply
        // could not be matched to it.
        val updatedAt = canvas.editableUpdatedAt?.takeUnless { it.isBlank() } ?: return
        val requestedId = canvasId()
        val translated = try {
            client.fetchRoadTranslations(requestedId)
        } catch (e: CoreException) {
            return
        }
        coroutineContext.ensureActive()
        if (seq == translationSeq && started && canvasId() == requestedId && this.locale != "zh") {
            val current = currentCanvas() ?: return
            val matching = current.takeIf {
                canTranslateRoad(it) && it.canvasId == requestedId && it.editableUpdatedAt == updatedAt
            }
            if (matching == null || !canTranslateRoad(translated) ||
                translated.canvasId != requestedId || translated.editableUpdatedAt != updatedAt
            ) {
                return
            }
            // Both the current canvas and the reply must carry the revision read before the call.
            // A reply without localized text is stored as "{}".
            localizedDisplayState.value = matching to (translated.localizedDisplayJson ?: "{}")
        }
    }

    /**
     * Turns a linked-trip focus into a selected day and stop. It applies only when the focus
     * points at this canvas and the canvas is a private, readable jalvenor; otherwise the focus
     * and selection are cleared.
     */
    fun syncSelectedDayFromTripStops() {
        val payload = stopFocusState.value ?: return
        val sourceCanvas = currentCanvas() ?: return
        if (sourceCanvas.canvasId == payload.roadCanvasId && sourceCanvas.isJalvenor() &&
            !sourceCanvas.isPublic && !sourceCanvas.readDenied
        ) {
            val occurrenceId = payload.occurrenceId
            val selectable = sourceCanvas.days.indices.filter { index ->
                findSelectableStop(sourceCanvas.days[index], occurrenceId) != null
            }
            // The focus's own day wins when the stop can be selected there. Otherwise the first
            // such day is used: a stop selectable on days 1 and 3 with a focus on day 2 selects
            // day 1.
            val selected = selectable.firstOrNull { index ->
                sourceCanvas.days[index].dayId == payload.dayId
            } ?: selectable.firstOrNull()
            selectedDayIndexState.value = selected
            selectedStopState.value = selected?.let { findSelectableStop(sourceCanvas.days[it], occurrenceId) }
            if (selected == null) {
                setStopFocus(null)
                // When no day can select the stop, the focus is dropped. The missing flag is
                // raised only when no day lists the occurrence at all, so a listed but
                // unselectable stop reports false.
                setFocusStopMissing(
                    sourceCanvas.days.none { day -> day.stops.any { it.occurrenceId == occurrenceId } },
                )
            }
            return
        }
        selectedStopState.value = null
        setFocusStopMissing(false)
        setStopFocus(null)
        selectedDayIndexState.value = null
    }

    /**
     * Also clears the stop trips, the trip candidates and the trip-load state, and bumps
     * selectionVersion.
     */
    fun clearSelectedTrip() {
        clearStopTrips()
        selectionVersion.longValue += 1L
        setStopFocus(null)
        selectedDayIndexState.value = null
        selectedStopState.value = null
        setFocusStopMissing(false)
        resetTripCandidates()
        tripCandidatesState.value = emptyList()
    }

    /**
     * Bumping tripLoadSeq and cancelling the job both make an in-flight loadTripCandidates result
     * stale; tripsLoaded false lets the next call load again.
     */
    fun resetTripCandidates() {
        tripLoadSeq += 1L
        tripsJob?.cancel()
        tripsJob = null
        tripsLoaded = false
        setTripsLoading(false)
        tripsErrorState.value = null
    }

    /**
     * Fire-and-forget form of applyDraftDiscard; a failure is shown as the screen error.
     */
    fun discardDraft(view: XpDraftView) {
        val targetKey = view.targetKey ?: return
        val field = view.field ?: return
        viewModelScope.launch {
            try {
                setCanvas(client.draftDiscard(canvasId(), targetKey, field))
            } catch (e: CoreException) {
                showError(e.displayMessage)
            }
        }
    }

    /**
     * A draft view lacking a target key or field is ignored; otherwise the retry runs as a
     * DraftRetryCall on viewModelScope.
     */
    fun retryDraftSave(view: XpDraftView) {
        val targetKey = view.targetKey ?: return
        val field = view.field ?: return
        viewModelScope.launch {
            DraftRetryCall(this@CanvasDetailViewModel, targetKey, field)()
        }
    }

    /**
     * Each call bumps dayEditGeneration and clears the day edit. A persistSelection result is
     * shown only if no later day change or edit bumped the generation meanwhile. The segment
     * passed is the selected day's current segment, and only when that day has this id.
     */
    fun timelineDay(
        dayId: String,
        marks: Boolean,
        dispatch: Boolean,
        persistSelection: suspend (String?) -> CanvasDetailDayEditUi?,
    ) {
        val generation = ++dayEditGeneration
        dayEditState.value = null
        val segmentKey = selectedDay()
            ?.takeIf { it.dayId == dayId }
            ?.segments
            ?.firstOrNull { it.current }
            ?.segmentKey
        viewModelScope.launch {
            val result = persistSelection(segmentKey)
            if (generation == dayEditGeneration) {
                dayEditState.value = result
            }
        }
    }

    /**
     * The anchor is saved as [segmentKey, topOffsetPx as text] under "jalvenorAnchor:" +
     * occurrence id; a null anchor removes the entry.
     */
    fun saveJalvenorAnchor(occurrenceId: String, anchor: JalvenorScrollAnchor?) {
        val key = "jalvenorAnchor:" + occurrenceId
        when {
            anchor != null -> {
                savedState[key] = arrayListOf(anchor.segmentKey, anchor.topOffsetPx.toString())
            }
            else -> savedState.remove<Any>(key)
        }
    }

    /**
     * Saves a stop memo in stages, each of which can stop early. It checks the loaded canvas, then
     * the cache, then the session and the selection, then sends the edit and checks the reply.
     * REFRESH_REQUIRED means the base revision is stale or in conflict; FAILED covers every other
     * refusal.
     */
    suspend fun startStopMutation(
        dayId: String,
        stop: XpRbStop,
        value: String,
        baseUpdatedAt: String?,
        session: Pair<String?, Long>?,
        isCurrent: MemoSaveGuard,
    ): SaveResult {
        val currentCanvas = currentCanvas() ?: return SaveResult.FAILED
        val currentJalvenorCanvas = currentCanvas.takeIf { it.isJalvenor() && it.canEdit && !it.isPublic }
            ?: return SaveResult.FAILED
        if (baseUpdatedAt == null) return SaveResult.FAILED
        val canvasRevision = baseUpdatedAt.takeUnless { it.isBlank() } ?: return SaveResult.FAILED
        // The caller's base revision must still be the loaded one; otherwise the user edited an
        // outdated view.
        if (currentJalvenorCanvas.editableUpdatedAt != canvasRevision) {
            return SaveResult.REFRESH_REQUIRED
        }
        val day = currentJalvenorCanvas.days.singleOrNull { it.dayId == dayId }
            ?: return SaveResult.FAILED
        val targetId = memoTargetKey(stop, dayId, currentJalvenorCanvas.days)
            ?: return SaveResult.FAILED
        val currentStop = day.stops.firstOrNull { memoTargetKey(it, dayId, currentJalvenorCanvas.days) == targetId }
            ?: return SaveResult.FAILED
        val dayIndex = day.index
        val text = value.trim()
        val memo = currentStop.memo
        // Trimmed text equal to the trimmed stored memo needs no edit: "  Lunch " against "Lunch"
        // sends nothing.
        val edit = if (text == (memo ?: "").trim()) {
            null
        } else {
            XpEdit(13).also {
                it.dayIndex = dayIndex
                it.targetId = targetId
                it.stringValue = text
            }
        }
        val owner = ownerUserId
        val generation = dayEditGeneration
        try {
            // The cache must agree on the revision, hold no conflicting memo draft for this stop
            // based on it, and still contain the stop.
            val cached = readCachedCanvas() ?: return SaveResult.FAILED
            if (cached.editableUpdatedAt != canvasRevision) {
                return SaveResult.REFRESH_REQUIRED
            }
            if (cached.drafts.any { draft ->
                    isMemoDraft(draft, targetId) && draft.draftStatus == DraftStatus.CONFLICT &&
                        (draft.baseUpdatedAt == null || draft.baseUpdatedAt == canvasRevision)
                }
            ) {
                return SaveResult.REFRESH_REQUIRED
            }
            val cachedDay = cached.days.singleOrNull { it.dayId == dayId }
            if (cachedDay?.stops?.any { memoTargetKey(it, dayId, cached.days) == targetId } != true) {
                return SaveResult.FAILED
            }
            val currentSession = client.authState()
            coroutineContext.ensureActive()
            val sessionKey = Pair(currentSession.userId, currentSession.generation)
            // A caller's session, when given, must match the current user id and generation pair.
            // The edit must still be current, and both the cache and the loaded canvas must allow
            // editing.
            if (!currentSession.signedIn || (session != null && session != sessionKey) ||
                !isCurrentOrNoNetworkEdit(owner, generation, dayId, isCurrent) ||
                !cached.canEdit || !canEditCanvas()
            ) {
                return SaveResult.FAILED
            }
            if (currentCanvas()?.editableUpdatedAt != canvasRevision) {
                return SaveResult.REFRESH_REQUIRED
            }
            // With nothing to send, success still requires that no memo draft for this stop is
            // pending in the cache.
            if (edit == null) {
                if (cached.drafts.any { isMemoDraft(it, targetId) && it.draftStatus != DraftStatus.NONE }) {
                    return SaveResult.FAILED
                }
                return SaveResult.SAVED
            }
            // After the call, both the session and the selection are checked again, because either
            // may have changed while it was in flight.
            val saved = client.mutateField(canvasId(), edit)
            coroutineContext.ensureActive()
            val latestSession = client.authState()
            coroutineContext.ensureActive()
            if (isCurrentOrNoNetworkEdit(owner, generation, dayId, isCurrent) && latestSession.signedIn &&
                Pair(latestSession.userId, latestSession.generation) == sessionKey
            ) {
                val draft = saved.drafts.firstOrNull {
                    isMemoDraft(it, targetId) && it.draftStatus != DraftStatus.NONE
                }
                if (draft?.draftStatus == DraftStatus.CONFLICT) {
                    return SaveResult.REFRESH_REQUIRED
                }
                val expected = edit.stringValue ?: ""
                val savedStop = saved.days.singleOrNull { it.dayId == dayId }
                    ?.stops
                    ?.firstOrNull { memoTargetKey(it, dayId, saved.days) == targetId }
                val savedMemo = savedStop?.memo?.trim()
                val updatedAt = saved.editableUpdatedAt
                // The save counts as applied only if the reply has a new non-blank revision,
                // differs from the base, and still has the stop. The stop's trimmed memo must also
                // equal the sent text; an empty sent text accepts any memo.
                val applied = updatedAt != null && !updatedAt.isBlank() &&
                    saved.editableUpdatedAt != canvasRevision && savedStop != null &&
                    (expected.length == 0 || savedMemo == expected)
                if (saved.canEdit && draft == null && applied) {
                    setCanvas(saved)
                    showError(null)
                    return SaveResult.SAVED
                }
                return SaveResult.FAILED
            }
            return SaveResult.FAILED
        } catch (e: CancellationException) {
            throw e
        } catch (e: CoreException) {
            // HTTP 409 or a CONFLICT category means the server rejected a stale base, so the
            // caller should refresh; any other core error is FAILED.
            return if (e.httpStatus != 409 && e.category != CoreErrorCategory.CONFLICT) {
                SaveResult.FAILED
            } else {
                SaveResult.REFRESH_REQUIRED
            }
        }
    }

    /**
     * Sends an edit with default start, no analytics attempt, no preparation and no callback.
     */
    fun submit(edit: XpEdit) {
        submitEdit(edit, null, CoroutineStart.DEFAULT, null, null)
    }

    /**
     * An already consumed pending edit makes the call a no-op, so the same commit never runs
     * twice.
     */
    fun commitEdit(edit: XpEdit, baseline: String, pending: PendingEdit?) {
        if (pending != null && pending.consumed) return
        // The pending edit is reused only if it is still the current one and describes this kind 1
        // edit: same day, target and baseline. Its job is then awaited before the memo edit runs.
        val matched = if (pending != null && pending === pendingEdit && edit.kind == 1 &&
            pending.dayIndex == edit.dayIndex && pending.targetId == edit.targetId && pending.baseline == baseline
        ) {
            pending
        } else {
            null
        }
        // A pending edit that does not match is cancelled instead; a matched one is consumed and
        // detached from pendingEdit.
        if (matched == null) {
            cancelPendingEdit(pending)
        } else {
            matched.consumed = true
            pendingEdit = null
        }
        enqueueMemoEdit(edit, matched?.job)
    }

    /**
     * Clears the city edit, stop focus, stop trips and day edit state before the new day is
     * chosen.
     */
    fun selectDay(dayIndex: Int) {
        clearCityEdit()
        selectedDayIndexState.value = null
        setStopFocus(null)
        selectedStopState.value = null
        setFocusStopMissing(false)
        clearStopTrips()
        if (isJalvenorCanvas()) {
            dayScrollVersion.longValue += 1L
        }
        // The bump drops any timelineDay result still in flight for the old day.
        dayEditGeneration += 1L
        dayEditState.value = null
        pendingAction?.invoke()
        viewModelScope.launch {
            selectedDayIndexState.value = dayIndex
        }
    }

    /**
     * An article opened from the split layout and now shown full screen first returns to split;
     * only the next close clears it.
     */
    fun closeArticle() {
        if (isArticleOpen() && articleReturnsToSplit) {
            if (layoutState.value == ScreenLayout.FULL) {
                layoutState.value = ScreenLayout.SPLIT
                articleReturnsToSplit = false
                return
            }
        }
        openArticleState.value = null
        articleReader = null
        articleReturnsToSplit = false
    }

    fun showError(message: String?) {
        errorState.value = message
    }

    /**
     * Requires a started view model and an owner role on a private, readable jalvenor. The stop
     * needs a non-blank occurrence id and must be administrative both as passed and as found in
     * the loaded canvas.
     */
    fun canEditStop(stop: XpRbStop): Boolean {
        val canvas = currentCanvas() ?: return false
        val xpOccurrenceId = stop.occurrenceId?.takeIf { it.isNotBlank() } ?: return false
        // Requires an owner role on a private, readable jalvenor, and the stop must be
        // administrative both as passed and as found in the loaded canvas.
        return started &&
            canvas.isJalvenor() &&
            !canvas.isPublic &&
            !canvas.readDenied &&
            canvas.role == MemberRole.OWNER &&
            stop.isAdministrative &&
            findStop(xpOccurrenceId)?.isAdministrative == true
    }

    // A road-book reload's generation (a newer one drops an older result), the day whose tail it
    // validated, and the scroll to the live segment it queued.
    var editSeq: Long = 0L
    val validationState = mutableStateOf<String?>(null)
    val reloadState = mutableStateOf<JalvenorScrollRequest?>(null)

    /**
     * Runs one road-book progress step (SetCurrentJalvenorCall, JalvenorArriveJob, JalvenorUndoTask)
     * and then shows the canvas as the core left it; a refusal is shown as the screen's error.
     */
    fun runRoadProgress(step: suspend () -> Any?) {
        viewModelScope.launch {
            try {
                step()
                // The reload queues a scroll to the day's live segment once it moved on.
                val day = selectedDay()
                // Each step takes a new editSeq, so the reload of an older step yields to a newer
                // one. The selected day's id and current segment key are taken before the reload.
                jalvenorCanvasLoader({ client.fetchEditableSnapshot(canvasId()) }, ++editSeq, this@CanvasDetailViewModel, day?.dayId, false, true, day?.currentSegmentKey)
                // Bumped only after a step and its reload both returned without a CoreException.
                jalvenorCounter.longValue++
            } catch (e: CoreException) {
                showError(e.displayMessage)
            }
        }
    }

    fun setShareLoading(loading: Boolean) {
        shareLoadingState.value = loading
    }

    /**
     * True only for an owner of a private, readable jalvenor after start, and only for links whose
     * road canvas is this one.
     */
    fun canManageLink(link: XpJalvenorTripLink): Boolean {
        if (started) {
            val canvas = currentCanvas()
            if (canvas != null && canvas.isJalvenor() && !canvas.isPublic && !canvas.readDenied &&
                canvas.role == MemberRole.OWNER && canvas.canvasId == link.roadCanvasId
            ) {
                return true
            }
        }
        return false
    }

    fun setCanvas(canvas: XpCanvas?) {
        canvasState.value = canvas
    }

    fun clearCityEdit() {
        cityEditTargetState.value = null
        cityEditSuggestionState.value = null
    }

    fun setStopFocus(focus: JalvenorLinkedTripFocus?) {
        stopFocusState.value = focus
    }

    /**
     * Bumping shareSeq marks any share result still in flight as stale, even one that finishes
     * before the cancel takes effect.
     */
    fun cancelShare() {
        shareSeq += 1L
        shareJob?.cancel()
        shareJob = null
        setShareLoading(false)
    }

    fun setFocusStopMissing(missing: Boolean) {
        focusStopMissingState.value = missing
    }

    fun cancelSync() {
        syncJob?.cancel()
        syncJob = null
        setSyncing(false)
    }

    fun setLoadState(state: LoadState) {
        loadState.value = state
    }

    /**
     * Removes the target from memory and from the saved state, and cancels its overlay load, so it
     * does not come back after restore.
     */
    fun consumeMapTarget() {
        overviewJob?.cancel()
        overviewJob = null
        overlayState.value = null
        overviewState.value = null
        mapTargetState.value = null
        savedState.remove<Any>(CANVAS_DETAIL_MAP_TARGET_ARG)
    }

    fun setPendingLink(link: XpJalvenorTripLink?) {
        pendingLinkState.value = link
    }

    // The stop whose trip links sheet is open, and whether it opens on the picker; null while closed.
    val tripLinksStop = mutableStateOf<Pair<String, Boolean>?>(null)
    // The trips the picker offers to link to a stop (loadTripCandidates).
    val rowsState = mutableStateOf<List<XpCanvasListItem>>(emptyList())

    // Removing a link asks first: the links sheet's dialog shows while it is pending.
    fun removeTripLink(link: XpJalvenorTripLink) {
        setPendingLink(link)
    }

    fun cancelTripUnlink() {
        setPendingLink(null)
    }

    fun confirmTripUnlink() {
        // Unlinking needs a link that canManageLink accepts and no busy operation. A link
        // missing occurrenceId or tripCanvasId does nothing.
        val link = pendingLinkState.value?.takeIf { canManageLink(it) }
        if (link != null && !isLinking()) {
            val occurrenceId = link.occurrenceId
            if (occurrenceId != null) {
                val tripCanvasId = link.tripCanvasId
                if (tripCanvasId != null) {
                    // The current stopTripsSeq is handed to the unlink job; clearStopTrips bumps
                    // it and cancels linkJob.
                    val generation = stopTripsSeq
                    // The unlinking flag is set and the old error cleared before launch.
                    // The job handle is kept in linkJob.
                    setLinking(true)
                    setStopTripsError(null)
                    linkJob = viewModelScope.launch {
                        JalvenorUnlinkJob(this@CanvasDetailViewModel, occurrenceId, tripCanvasId, generation, link).run()
                    }
                }
            }
        }
    }

    /**
     * Runs when the owner changes. It cancels loads, shares, sync and child edit jobs and clears
     * started, so initialize loads again. The canvas itself stays until the next load replaces it.
     */
    fun reset() {
        translationSeq += 1L
        localizedDisplayState.value = null
        openArticleState.value = null
        articleReader = null
        articleReturnsToSplit = false
        clearCityEdit()
        clearSelectedTrip()
        consumeMapTarget()
        cancelPendingEdit(pendingEdit)
        dayEditGeneration += 1L
        dayEditState.value = null
        cancelShare()
        cancelSync()
        // Only editJobs' children are cancelled; memoJob and queuedEditJob are not touched here.
        editJobs.cancelChildren()
        loadJob?.cancel()
        loadJob = null
        started = false
        sharedViewUrlState.value = null
        restored = false
    }

    fun setShareMessage(message: String?) {
        shareMessageState.value = message
    }

    // The trip poster that PosterDialog shows: built with the canvas's share link, while it builds,
    // and its error. A newer build or clearPoster makes an older build's result stale.
    val poster = mutableStateOf<XpPoster?>(null)
    val posterUrl = mutableStateOf<String?>(null)
    val posterLoading = mutableStateOf(false)
    val posterError = mutableStateOf<String?>(null)
    var posterSeq: Long = 0L
    val isJalvenorMode: Boolean get() = isJalvenorCanvas()

    fun buildPoster() {
        clearPoster()
        // clearPoster has just bumped posterSeq, so the job holds the newest value and any earlier
        // build is already stale.
        val job = PosterShareJob(this, posterSeq)
        viewModelScope.launch { job.run() }
    }

    fun clearPoster() {
        posterSeq += 1L
        poster.value = null
        posterUrl.value = null
        posterError.value = null
        posterLoading.value = false
    }

    // Makes the canvas's share link and hands it to [saver]; a newer share cancels this one.
    fun shareLink(tracker: PageTracker?, saver: CanvasItemSaver) {
        // Cancelling first bumps shareSeq and drops an earlier share job, then the loading state
        // is raised for this one.
        cancelShare()
        setShareMessage(null)
        setShareLoading(true)
        val generator = ShareLinkGenerator(this, tracker, canvasId(), saver, canvasId())
        // Started lazily so shareJob refers to this job before its body runs.
        val job = viewModelScope.launch(start = CoroutineStart.LAZY) { generator.generate() }
        shareJob = job
        job.start()
    }

    /**
     * The city is trimmed, and a blank city or a closed city edit does nothing. The edit target is
     * a day id, resolved to an index inside prepare so it reflects earlier queued edits; a
     * vanished day gives index -1.
     */
    fun saveCity(city: String) {
        val trimmed = city.trim().takeIf { it.length > 0 } ?: return
        val placeId = cityEditTargetState.value ?: return
        clearCityEdit()
        val owner = ownerUserId
        var applied: Map<String, String> = emptyMap()
        submitEdit(
            XpEdit(EditKind.DAY_CITY),
            null,
            CoroutineStart.DEFAULT,
            { edit ->
                edit.dayIndex = currentCanvas()?.days?.singleOrNull { it.dayId == placeId }?.index ?: -1
                edit.targetId = placeId
                edit.stringValue = trimmed
                // The applied map is filled only while the owner is unchanged; onSaved clears the
                // error only then.
                if (ownerUserId == owner) {
                    applied = mapOf(placeId to trimmed)
                }
            },
            {
                if (ownerUserId == owner && applied.isNotEmpty()) {
                    showError(null)
                }
            },
        )
    }

    fun setSyncing(syncing: Boolean) {
        syncingState.value = syncing
    }

    fun articleKey(): OriginalArticleOwner? {
        val canvas = currentCanvas()?.takeIf {
            started && currentLoadState() == LoadState.READY && it.isJalvenor() && !it.isPublic && !it.readDenied
        } ?: return null
        val source = canvas.articleSource ?: return null
        return OriginalArticleOwner(ownerUserId, source.workId, source.articleId, source.revision)
    }

    fun setRefreshing(refreshing: Boolean) {
        refreshingState.value = refreshing
    }

    fun findStop(occurrenceId: String): XpRbStop? =
        currentCanvas()?.days
            ?.asSequence()
            ?.flatMap { it.stops }
            ?.firstOrNull { it.occurrenceId == occurrenceId }

    fun dismissTripCreation() {
        tripCreateSource.value = null
    }

    fun setLinking(linking: Boolean) {
        linkingState.value = linking
    }

    fun clearStopTrips() {
        linkResultState.value = null
        tripsLoaded = false
        stopTripsSeq += 1L
        linkJob?.cancel()
        stopTripsJob?.cancel()
        linkJob = null
        stopTripsJob = null
        setLinking(false)
        setStopTripsLoading(false)
        stopTripsState.value = emptyList()
        stopTripsOccurrenceId = null
        setStopTripsError(null)
        setPendingLink(null)
    }

    fun setStopTripsError(message: String?) {
        stopTripsErrorState.value = message
    }

    fun cancelPendingEdit(pending: PendingEdit?) {
        if (pending != null) {
            if (pendingEdit === pending) {
                pendingEdit = null
            }
            if (!pending.consumed) {
                pending.job?.cancel()
            }
        }
    }

    fun setStopTripsLoading(loading: Boolean) {
        stopTripsLoadingState.value = loading
    }

    // The day after which the insert-day dialog adds one; null while it is closed.
    val pendingInsertDay = mutableStateOf<Int?>(null)

    fun startInsertDay(day: XpCanvasDay) {
        pendingInsertDay.value = day.index
    }

    fun cancelInsertDay() {
        pendingInsertDay.value = null
    }

    // Set by an insert, so its result selects the day that appeared (DispatchLambda kind 9), one-based
    // in selectedDayNumber.
    var awaitingNewDay = false
    var awaitingCanvasId: String? = null
    val selectedDayNumber = mutableStateOf(0)

    // A blank title inserts an untitled day.
    fun confirmInsertDay(title: String) {
        val after = pendingInsertDay.value ?: return
        pendingInsertDay.value = null
        awaitingNewDay = true
        awaitingCanvasId = canvasId()
        // The day ids known before the insert are kept in a Ref, so the post-save step can compare
        // them with the returned canvas.
        val knownDayIds = Ref.ObjectRef<Iterable<String?>>().also { it.element = currentCanvas()?.days.orEmpty().map { day -> day.dayId } }
        // Built before submitting with kind 9 and the canvas id at insert time; it runs as the
        // edit's onSaved.
        val selectNewDay = DispatchLambda(this, awaitingCanvasId, knownDayIds, 9)
        submitEdit(XpEdit(EditKind.INSERT_DAY_AFTER).also {
            it.dayIndex = after
            it.stringValue = title.trim().takeIf { text -> text.isNotEmpty() }
        }, null, CoroutineStart.DEFAULT, null) { selectNewDay(it) }
    }

    // Only a day found once by its id is removed; the core refuses a day that still has items.
    fun deleteDay(canvas: XpCanvas?, dayId: String) {
        // singleOrNull means a missing id, or an id that two days share, sends nothing.
        val day = canvas?.days?.singleOrNull { it.dayId == dayId } ?: return
        submit(XpEdit(EditKind.REMOVE_EMPTY_DAY).also { it.dayIndex = day.index })
    }

    fun updateStartDate(date: String) {
        submit(XpEdit(EditKind.START_DATE).also { it.stringValue = date })
    }

    fun moveItemToDay(from: XpCanvasDay?, item: XpTripItem, targetDayIndex: Int) {
        val day = from ?: return
        submit(XpEdit(EditKind.MOVE_TO_DAY).also {
            it.dayIndex = day.index
            it.targetId = item.routeItemId
            it.targetDayIndex = targetDayIndex
        })
    }

    fun reorderItemInDay(day: XpCanvasDay, item: XpTripItem, toIndex: Int) {
        submit(XpEdit(EditKind.MOVE_TO_INDEX).also {
            it.dayIndex = day.index
            it.targetId = item.routeItemId
            it.targetIndex = toIndex
        })
    }

    // The item whose new place in its day the menu's reorder entry asks for; null while closed.
    val reorderItem = mutableStateOf<Pair<XpCanvasDay, XpTripItem>?>(null)

    fun startReorder(day: XpCanvasDay, item: XpTripItem) {
        reorderItem.value = day to item
    }

    fun deleteItem(day: XpCanvasDay?, item: XpTripItem) {
        val from = day ?: return
        submit(XpEdit(EditKind.REMOVE_POI).also {
            it.dayIndex = from.index
            it.targetId = item.routeItemId
        })
    }

    // The day the place search adds to; null while the search is closed.
    val addItemDay = mutableStateOf<XpCanvasDay?>(null)

    fun startAddItem(day: XpCanvasDay) {
        addItemDay.value = day
    }

    // Adds result [index] of a place search to [day] through the core's POI edit.
    fun addSearchResult(day: XpCanvasDay?, search: XpPoiSearch, index: Int) {
        submit(XpEdit(EditKind.ADD_POI).also {
            it.dayIndex = day?.index ?: currentDayIndex()
            it.searchId = search.searchId
            it.searchIndex = index
        })
    }

    fun setTransportMode(day: XpCanvasDay, index: Int, mode: TransportMode) {
        submit(XpEdit(EditKind.TRANSPORT_MODE).also {
            it.dayIndex = day.index
            // The index must be within the day's items, or the list access throws before anything
            // is sent.
            it.targetId = day.items[index].routeItemId
            it.transportMode = mode.code
        })
    }

    // A failed save cancels the saved confirmation started with it.
    fun submitDurationEdit(edit: XpEdit, confirmation: Job?) {
        // The completion check looks at the screen error. A success clears it through onSaved, so
        // a non-null error means this save failed and the confirmation is cancelled.
        submitEdit(edit, null, CoroutineStart.DEFAULT, null, { showError(null) }).invokeOnCompletion {
            if (errorState.value != null) confirmation?.cancel()
        }
    }

    // Points the map at the item's place on the selected day.
    fun showOnMap(item: XpTripItem) {
        setMapTarget(MapTarget(ItemScope.POINT, currentDayIndex(), item.routeItemId))
    }

    // The place a map app navigates to; null without a map point.
    fun navPointFor(item: XpTripItem): NavPoint? =
        item.mapPoint.takeIf { it.has }?.let { NavPoint(it.lat, it.lng, item.name ?: "") }

    // Opens the city edit of [day]: saveCity then writes that day's city.
    fun openDayCity(day: XpCanvasDay) {
        cityEditTargetState.value = day.dayId
        cityEditSuggestionState.value = null
    }

    // Suggests a city the trip already visits that starts with what is typed.
    fun requestCitySuggestion(day: XpCanvasDay?, query: String) {
        day?.let { openDayCity(it) }
        val typed = query.trim()
        // Returns the first known city that starts with the typed text but is not equal to it. For
        // "Ky" with cities "Kyoto" and "Ky", it suggests "Kyoto"; blank input suggests nothing.
        cityEditSuggestionState.value = collectCities(currentCanvas())
            .firstOrNull { typed.isNotEmpty() && it != typed && it.startsWith(typed) }
    }

    fun clearMemoDraft(memoKey: String) {
        memoDrafts.remove(memoKey)
    }

    /**
     * Keeps [text] as the memo draft of [memoKey] and saves it once typing pauses; a newer text
     * cancels the returned job and schedules its own.
     */
    fun scheduleMemoSave(
        day: XpCanvasDay,
        item: XpTripItem,
        memoKey: String,
        text: String,
        initialMemo: String,
        feedback: UiFeedback?,
    ): Job {
        // The draft is stored before the delay, so flushMemoDraft can still save it if this job is
        // cancelled.
        memoDrafts[memoKey] = text
        return viewModelScope.launch {
            delay(MEMO_SAVE_DELAY_MS)
            // The saved confirmation shows only when saveMemo found no conflict.
            if (saveMemo(day, item, memoKey, text, initialMemo) == null) feedback?.confirmSaved()
        }
    }

    /**
     * Saves the memo of [item] unless the core holds a conflicting memo draft for it; then the
     * edit, the text and the conflict come back for the user to settle.
     */
    fun saveMemo(
        day: XpCanvasDay,
        item: XpTripItem,
        memoKey: String,
        text: String,
        initialMemo: String,
    ): Triple<XpEdit, String, MemoSnapshot>? {
        val edit = XpEdit(EditKind.MEMO).also {
            it.dayIndex = day.index
            it.targetId = item.routeItemId
            it.stringValue = text
        }
        // A conflicting core draft for this memo key stops the save. The edit and text are handed
        // back with the conflict, and the local draft stays.
        val conflict = currentCanvas()?.drafts.orEmpty().firstOrNull {
            it.targetKey == memoKey && it.field == "memo" && it.draftStatus == DraftStatus.CONFLICT
        }
        if (conflict != null) return Triple(edit, text, MemoSnapshot(memoKey, conflict))
        memoDrafts.remove(memoKey)
        // Unchanged text clears the draft but sends no edit.
        if (text != initialMemo) submit(edit)
        return null
    }

    // Saves the draft still kept for [memoKey], if any, against the loaded item.
    fun flushMemoDraft(memoKey: String) {
        val text = memoDrafts[memoKey] ?: return
        // The memo key is matched against route item ids; a key that no loaded day contains leaves
        // the draft in place.
        val day = currentCanvas()?.days?.firstOrNull { d -> d.items.any { it.routeItemId == memoKey } } ?: return
        val item = day.items.first { it.routeItemId == memoKey }
        saveMemo(day, item, memoKey, text, item.memoEditorInitial ?: "")
    }

    fun keepRemoteMemo(snapshot: MemoSnapshot) {
        clearMemoDraft(snapshot.memoKey)
        discardDraft(snapshot.draft)
    }

    // The conflicting draft goes first, then this text is sent over it.
    fun overwriteMemo(memoKey: String, edit: XpEdit, text: String, snapshot: MemoSnapshot) {
        clearMemoDraft(memoKey)
        edit.stringValue = text
        viewModelScope.launch {
            // The discard finishes before the edit is sent. A failed discard shows its error, but
            // the edit is still sent.
            applyDraftDiscard(snapshot.draft)
            submit(edit)
        }
    }

    // The third-party SDK terms the screen asks the owner to accept; the reminder sync sets it.
    val consentPromptState = mutableStateOf<WechatDisclosure?>(null)

    fun pendingConsentPrompt(): WechatDisclosure? = consentPromptState.value

    // The top bar's sync of the trip's reminders into the device calendar: whether one runs, its
    // job, the message of a refused or failed sync, and the context its calendar writes run in.
    val reminderSyncing = mutableStateOf(false)
    val reminderError = mutableStateOf<String?>(null)
    var reminderJob: Job? = null
    val workContext: CoroutineContext = Dispatchers.IO

    fun setReminderSyncing(syncing: Boolean) {
        reminderSyncing.value = syncing
    }

    fun setReminderError(message: String?) {
        reminderError.value = message
    }

    // Ends the edits open on screen (a day's city, a day edit) before the canvas is left.
    fun stopEditing() {
        clearCityEdit()
        dayEditState.value = null
    }

    // Runs [then] once the queued day and memo edits have been sent.
    fun saveThen(then: () -> Unit) {
        viewModelScope.launch {
            // Only jobs already queued when this coroutine starts are awaited; edits enqueued
            // after that are not.
            queuedEditJob?.join()
            memoJob?.join()
            then()
        }
    }

    fun canEditCanvas(): Boolean =
        currentCanvas()?.canEdit == true

    fun setTripsLoading(loading: Boolean) {
        tripsLoadingState.value = loading
    }

    fun currentCanvas(): XpCanvas? = canvasState.value

    // The loaded detail's revision: when its editable copy was last fetched; null before a load.
    val detailRevision: Long? get() = currentCanvas()?.editableFetchedAtMs

    companion object {
        /**
         * Road translations need a private, readable jalvenor that has an editable copy.
         */
        fun canTranslateRoad(canvas: XpCanvas): Boolean =
            canvas.isJalvenor() && canvas.hasEditable && !canvas.isPublic && !canvas.readDenied

        /**
         * Two links are the same when their road canvas, occurrence and trip canvas ids all match.
         */
        fun sameLink(link: XpJalvenorTripLink, other: XpJalvenorTripLink): Boolean =
            link.roadCanvasId == other.roadCanvasId &&
                link.occurrenceId == other.occurrenceId &&
                link.tripCanvasId == other.tripCanvasId

        /**
         * Memo drafts of stops use the field "rb_memo"; saveMemo looks for "memo" on route items
         * instead.
         */
        fun isMemoDraft(view: XpDraftView, targetId: String?): Boolean =
            view.targetKey == targetId && view.field == "rb_memo"
    }
}
