/*
 * Lays out a day's timeline and keeps its scroll position in step with selection, saved state and
 * idle time. JalvenorDayBody measures the title row, builds an ordered list of string item keys
 * and starts several LaunchedEffects that turn those keys into list indices. It then composes the
 * header, countdown and LazyColumn. The long-running jobs read keysState, so they always see the
 * current keys. The helpers below produce and read keys in the same "segment:<dayId>:<segmentKey
 * or index>" form that the timeline builds.
 */
package app.jalvenor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.zalvera.PreviewState
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpRbSegment
import com.ixtanor.core.shared.XpRbStop
import com.ixtanor.core.shared.XpTripCreateSource

/**
 * The body of the roadbook day screen inside renderJalvenorContent's BoxWithConstraints: the idle
 * countdown row, then the day's timeline list (the day header when it does not fit above it, the
 * article introduction, the parking card, the stay, draft or segment rows and the overnight card),
 * with its scroll anchors saved and restored and the return to the current segment after 15 s idle.
 */
@Composable
internal fun JalvenorDayBody(
    constraintsScope: BoxWithConstraintsScope,
    density: Density,
    day: XpCanvasDay?,
    minRowHeight: Dp,
    dayId: String,
    viewModel: CanvasDetailViewModel,
    introductionMode: PreviewMode,
    expanded: Boolean,
    windowFocused: Boolean,
    selectedStop: XpRbStop?,
    textMeasurer: TextMeasurer,
    gapHint: String,
    hintStyle: TextStyle,
    headerHeight: MutableIntState,
    introductionText: String?,
    canShare: Boolean,
    overnightLabel: String?,
    listState: LazyListState,
    introductionExpanded: MutableState<Boolean>,
    linkBusy: MutableState<Boolean>,
    linkedTrip: MutableState<Pair<String, Boolean>?>,
    scrollOffset: MutableFloatState,
    resumed: MutableState<Boolean>,
    navigationTarget: MutableState<Pair<NavPoint?, NavPoint>?>,
    shareReference: MutableState<PlaceShareReference?>,
    shareHintShown: MutableState<Boolean>,
    touching: MutableState<Boolean>,
    touchCount: MutableIntState,
    header: @Composable () -> Unit,
    dividerColor: Color,
    headerCollapsed: State<Int>,
    stayListHeight: MutableIntState,
    segmentListHeight: MutableIntState,
    canvasId: String?,
    state: PreviewState?,
    listBounds: MutableState<Rect?>,
    userId: String?,
    editingEnabled: Boolean,
    labelOf: (XpRbStop) -> String,
    onOpenStop: (XpRbStop) -> Unit,
    stopKeyOf: (XpRbStop) -> String?,
    onLinkTrip: (XpRbStop) -> Unit,
    onShareReference: ((PlaceShareReference?) -> Unit)?,
    canEdit: Boolean,
    actionBounds: MutableState<Rect?>
) {
        // Takes 16dp off each side, matching the horizontal padding of both the title column and
        // the list content below.
        val contentWidth: Dp = constraintsScope.maxWidth - 32.dp
        val contentWidthPx: Int = with(density) { contentWidth.roundToPx() }
        // The floor of 1 keeps maxWidth from going negative when the box is narrower than 32dp,
        // because Constraints rejects negative sizes.
        val titleConstraints = Constraints(maxWidth = contentWidthPx.coerceAtLeast(1))
        // This is a var because the next check can zero it. For example, a hint that measures 20dp
        // tall gives a 24dp title row.
        var titleHeight: Dp = with(density) {
            textMeasurer.measure(gapHint, hintStyle, constraints = titleConstraints).size.height.toDp()
        } + 4.dp
        // Drops the title row when there is no day or the box cannot fit 48dp plus the title. For
        // example, a 24dp title in a 70dp box gives 70 < 72, so the row is removed.
        if (day == null || constraintsScope.maxHeight < 48.dp + titleHeight) {
            titleHeight = 0.dp
        }
        // Shows the date item only when the header height (in px) plus the title and row height
        // overflows the box. For example, 500dp + 24dp + 16dp against a 520dp box shows it.
        val showDate: Boolean = day != null &&
            with(density) { headerHeight.intValue.toDp() } + titleHeight + minRowHeight > constraintsScope.maxHeight
        // The current segment counts only while both of its stops exist in the day
        val segment: XpRbSegment? = day?.let { canvasDay ->
            canvasDay.segments?.firstOrNull { it.current }?.takeIf {
                // getOrNull makes an out-of-range stop index yield a null segment instead of
                // throwing.
                canvasDay.stops.getOrNull(it.fromStop) != null && canvasDay.stops.getOrNull(it.toStop) != null
            }
        }
        val introductionKey = "introduction:$dayId"
        val segmentKeyPrefix = "segment:$dayId:"
        // The effects resolve keys to list indices with indexOf, so each key's position here is
        // the index those scrolls target. The 10 is only an initial capacity, and longer lists
        // grow past it.
        val timelineKeys: List<String> = buildList(10) {
            if (showDate) {
                add("jalvenor-date")
            }
            if (introductionText != null) {
                add(introductionKey)
            }
            if (canShare) {
                add("parking-location")
            }
            // Exactly one branch contributes. Staying wins, then a draft (no segments but a draft
            // flag or stops), else one key per segment, which may be none.
            day?.let { day ->
                if (day.rbStaying) {
                    add("stay-${day.dayId}")
                } else if (day.segments.isEmpty() && (day.rbDraft || day.stops.isNotEmpty())) {
                    add("draft-${day.dayId}")
                } else {
                    var segmentIndex: Int = 0
                    for (item in day.segments) {
                        // A null or empty segmentKey falls back to the position, so a keyless
                        // third segment gets "segment:<dayId>:2". If two segments share a key,
                        // indexOf resolves to the first.
                        add("$segmentKeyPrefix${item.segmentKey?.takeIf { it.isNotEmpty() } ?: segmentIndex}")
                        segmentIndex += 1
                    }
                }
            }
            if (overnightLabel != null) {
                add("lodging:$dayId")
            }
        }
        // Lets effects that keep running read the newest key list without being restarted.
        val keysState = rememberUpdatedState(timelineKeys)
        val selectedOccurrenceId = viewModel.selectedStopState.value
        val activeSegment = if (selectedOccurrenceId != null && day != null) {
            JalvenorFiles.findSegmentForOccurrence(day, selectedOccurrenceId.stop.occurrenceId)
        } else {
            null
        }
        // Uses the draft's size as an effect key, so adding or removing draft entries re-arms the
        // occurrence scroll.
        val draftSeq = viewModel.draftState.value?.size ?: 0
        // The remember keys match the effect below, so any change recreates the flag as false and
        // allows one new scroll.
        val occurrenceHandled = remember(dayId, activeSegment, draftSeq) { mutableStateOf(false) }
        LaunchedEffect(dayId, activeSegment, draftSeq) {
            scrollToOccurrence(activeSegment, timelineKeys, listState, introductionExpanded, occurrenceHandled)
        }
        // Expects a two-element list holding a key suffix and an offset. For example, ["3", "-40"]
        // becomes JalvenorScrollAnchor("3", -40), while any other size or a non-numeric offset
        // gives null.
        val savedAnchor: JalvenorScrollAnchor? = remember(dayId, introductionMode, showDate) {
            val saved = viewModel.savedState.get<ArrayList<String>>("jalvenorAnchor:$dayId")
            if (saved != null && saved.size == 2) {
                saved[1].toIntOrNull()?.let { offset -> JalvenorScrollAnchor(saved[0], offset) }
            } else {
                null
            }
        }
        // Holds the introduction mode seen when this day was first composed. It is passed
        // alongside the current mode.
        val routes = remember(dayId) { arrayOf(introductionMode) }
        // The job is constructed and then invoked with this coroutine scope. It restarts whenever
        // the day, the introduction mode or showDate changes.
        LaunchedEffect(dayId, introductionMode, showDate) {
            ScrollToItemJob(
                activeSegment, viewModel, routes, introductionMode, savedAnchor, introductionText, listState, timelineKeys,
                introductionKey, canShare, occurrenceHandled, introductionExpanded, segmentKeyPrefix
            )(this)
        }
        // Having timelineKeys as a key relaunches this effect when the key list changes by equals,
        // not when an identical list is rebuilt.
        LaunchedEffect(dayId, introductionMode, timelineKeys) {
            recorderSetupSuspend(listState, introductionMode, viewModel, dayId, introductionExpanded, segmentKeyPrefix)
        }
        val segmentFocus = viewModel.reloadState.value
        // Keyed on the request's id, so a repeated request with the same id does not scroll again.
        LaunchedEffect(dayId, segmentFocus?.id, timelineKeys) {
            // Receives keysState rather than timelineKeys, so the job sees keys built after it
            // started.
            ItemSelectionJob(segmentFocus, dayId, segmentKeyPrefix, viewModel, listState, introductionExpanded, keysState).run()
        }
        // Each value read here is also a key of the next effect, so any change cancels and
        // restarts SegmentLoader. For selectedStop only presence counts, not which stop.
        val jalvenorCounter = viewModel.jalvenorCounter.longValue
        val currentSegmentKey = segment?.segmentKey
        val visible = linkBusy.value
        val status = linkedTrip.value
        val tripCreateSource: XpTripCreateSource? = viewModel.tripCreateSource.value
        LaunchedEffect(
            dayId, jalvenorCounter, currentSegmentKey, timelineKeys, introductionMode, expanded, windowFocused, selectedStop != null,
            visible, status, tripCreateSource
        ) {
            SegmentLoader(
                segment, scrollOffset, segmentKeyPrefix, listState, windowFocused, expanded, viewModel, dayId, selectedStop,
                introductionMode, introductionKey, resumed, introductionExpanded, navigationTarget, shareReference, shareHintShown,
                linkedTrip, linkBusy, touching, touchCount, keysState
            )
        }
        Column(Modifier.fillMaxSize()) {
            // When showDate is true, the header is not placed here; it is handed to
            // JalvenorDayListContent below instead.
            if (!showDate) {
                header()
            }
            // The row keeps its full titleHeight even when the countdown is 0 and shows nothing.
            if (titleHeight > 0.dp) {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .height(titleHeight)
                        .padding(horizontal = 16.dp)
                ) {
                    if (headerCollapsed.value > 0) {
                        // The string is looked up by a raw resource id and formatted with
                        // headerCollapsed.value as its argument.
                        Text(
                            text = stringResource(2131624523, headerCollapsed.value),
                            modifier = Modifier.testTag("rb.idle-countdown.text"),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = hintStyle
                        )
                        Spacer(Modifier.height(2.dp))
                        // The bar reads scrollOffset inside drawBehind, so a progress change only
                        // redraws the bar and does not recompose it.
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .height(2.dp)
                                .drawBehind { drawIdleCountdown(dividerColor, scrollOffset) }
                                .testTag("rb.idle-countdown.bar")
                        )
                    }
                }
            }
            Row(
                Modifier
                    .navigationBarsPadding()
                    .fillMaxWidth()
            ) {
                // Pads the bottom by the list's own height minus segmentListHeight, floored at 0,
                // and only when the day has segments. For example, a 900px list with 600px
                // reported by the content gets 300px plus 8dp.
                val listBottomPadding: Dp = if (!day?.segments.isNullOrEmpty()) {
                    with(density) { (stayListHeight.intValue - segmentListHeight.intValue).coerceAtLeast(0).toDp() }
                } else {
                    0.dp
                }
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .testTag("rb.segments")
                        .onSizeChanged { stayListHeight.intValue = it.height },
                    state = listState,
                    contentPadding = PaddingValues(
                        start = 16.dp,
                        top = 8.dp,
                        end = 16.dp,
                        bottom = listBottomPadding + 8.dp
                    ),
                    verticalArrangement = Arrangement.spacedBy(0.dp)
                ) {
                    // JalvenorDayListContent returns a function that is applied to this
                    // LazyListScope to emit the items.
                    JalvenorDayListContent(
                        showDate, introductionText, introductionKey, canShare, canvasId, day, header,
                        state, listBounds, introductionMode, viewModel, dayId, listState, segmentKeyPrefix, userId,
                        shareHintShown, overnightLabel, editingEnabled, labelOf, onOpenStop, stopKeyOf, linkBusy,
                        onLinkTrip, activeSegment, onShareReference, segmentListHeight, canEdit, navigationTarget, actionBounds
                    )(this)
                }
            }
        }
}

// First list item under the prefix that still reaches into the viewport
internal fun firstVisibleSegmentAnchor(listState: LazyListState, prefix: String): JalvenorScrollAnchor? {
    // An item counts while its bottom edge is below the viewport top. For example, offset -120
    // with size 100 ends at -20 and is skipped, but size 150 ends at 30 and is chosen.
    val item = listState.layoutInfo.visibleItemsInfo.firstOrNull {
        it.key.toString().startsWith(prefix) && it.offset + it.size > 0
    } ?: return null
    // Stores only the key suffix and the item's offset, which is negative when it is partly
    // scrolled off the top.
    return JalvenorScrollAnchor(item.key.toString().removePrefix(prefix), item.offset)
}

internal object JalvenorFiles {
    /** The timeline key of the day's segment that starts or ends at the occurrence, else null. */
    fun findSegmentForOccurrence(day: XpCanvasDay, occurrenceId: String?): String? {
        if (occurrenceId == null) return null
        // Only the first stop carrying this occurrence is matched; later repeats are ignored.
        val at = day.stops.indexOfFirst { it.occurrenceId == occurrenceId }
        if (at < 0) return null
        // The first segment in list order wins, so a middle stop returns the segment that ends
        // there. For example, stop 2 with keyless segments 0→1, 1→2, 2→3 gives
        // "segment:<dayId>:1".
        day.segments.forEachIndexed { index, segment ->
            if (segment.fromStop == at || segment.toStop == at) {
                return "segment:${day.dayId}:${segment.segmentKey?.takeIf { it.isNotEmpty() } ?: index}"
            }
        }
        return null
    }
}

/** Scrolls once to the selected occurrence's segment, holding [busy] while the list moves. */
internal suspend fun scrollToOccurrence(
    activeSegment: String?,
    keys: List<String>,
    listState: LazyListState,
    busy: MutableState<Boolean>,
    handled: MutableState<Boolean>,
) {
    // Returns early when there is no target or this target was already scrolled to since the flag
    // was last reset.
    if (activeSegment == null || handled.value) return
    val index = keys.indexOf(activeSegment)
    // A key that is not in the list leaves handled false, so the next run of the effect can try
    // again.
    if (index >= 0) {
        // Marks the target before the suspending scroll, so a scroll cancelled midway still counts
        // as done.
        handled.value = true
        RunLockedCoroutine(listState, index, busy).invoke()
    }
}

/** The idle countdown bar: the share of the 15 s still to run, from the start edge. */
internal fun DrawScope.drawIdleCountdown(color: Color, progress: MutableFloatState) {
    // Clamping stops out-of-range progress from drawing a negative or overlong bar. For example,
    // 0.25 on a 400px width fills 100px starting at x = 0.
    val share = progress.floatValue.coerceIn(0f, 1f)
    drawRect(color, Offset.Zero, size.copy(width = size.width * share))
}
