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
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpRbSegment
import com.ixtanor.core.shared.XpRbStop
import com.ixtanor.core.shared.XpTripCreateSource

internal class JalvenorDayContent(
    private val density: Density,
    private val day: XpCanvasDay?,
    private val bottomPadding: Dp,
    private val key: String,
    private val viewModel: CanvasDetailViewModel,
    private val route: TripStopsRoute,
    private val expanded: Boolean,
    private val editable: Boolean,
    private val stop: XpRbStop?,
    private val textMeasurer: TextMeasurer,
    private val title: String,
    private val labelStyle: TextStyle,
    private val measureState: MutableIntState,
    private val introduction: String?,
    private val hasParking: Boolean,
    private val lodgingKey: String?,
    private val scrollState: LazyListState,
    private val expandedState: MutableState<Boolean>,
    private val visibleState: MutableState<Boolean>,
    private val statusState: MutableState<Pair<*, *>?>,
    private val progressAnimation: MutableFloatState,
    private val dragState: MutableState<Boolean>,
    private val highlightState: MutableState<Float>,
    private val focusState: MutableState<Boolean>,
    private val selectionState: MutableState<Boolean>,
    private val hoverState: MutableState<Boolean>,
    private val indexState: MutableIntState,
    private val divider: @Composable (Dp) -> Unit,
    private val startTime: Long,
    private val idleCountdown: State<Int>,
    private val segmentCount: MutableIntState,
    private val stopCount: MutableIntState,
    private val segmentTitle: String,
    private val jalvenorInfo: IntroTransition,
    private val selectedDay: MutableState<Boolean>,
    private val subtitle: String,
    private val isActive: Boolean,
    private val menuAction: ReceiverAction,
    private val colors: J.s0_2,
    private val scrollRequest: N.x0_2,
    private val sheetState: J.K0_2,
    private val onLayout: Function1<*, *>,
    private val showIdle: Boolean,
    private val sizeState: MutableState<Int>
) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // The 32dp is the 16dp horizontal padding on each side, which the title row and the list's
        // content padding also use.
        val contentWidth: Dp = scope.maxWidth - 32.dp
        val contentWidthPx: Int = with(density) { contentWidth.roundToPx() }
        // Keeps maxWidth at least 1px when the box is narrower than 32dp, because Constraints
        // throws on a negative maxWidth.
        val titleConstraints = Constraints(maxWidth = contentWidthPx.coerceAtLeast(1))
        // The measured title height plus 4dp of spacing. For example, a 20dp title reserves 24dp.
        var titleHeight: Dp = with(density) {
            textMeasurer.measure(title, labelStyle, constraints = titleConstraints).size.height.toDp()
        } + 4.dp
        // The title row is dropped when there is no day, or when the box cannot fit 48dp below it.
        // With a 24dp title, maxHeight must be at least 72dp.
        if (day == null || scope.maxHeight < 48.dp + titleHeight) {
            titleHeight = 0.dp
        }
        // Shows the date item only when measureState (in px) plus the title and bottom padding
        // overflows the box. For example, 500dp + 24dp + 16dp against a 520dp box shows it.
        val showDate: Boolean = day != null &&
            with(density) { measureState.intValue.toDp() } + titleHeight + bottomPadding > scope.maxHeight
        // The current segment counts only while both of its stops exist in the day
        val segment: XpRbSegment? = day?.let { canvasDay ->
            canvasDay.segments?.firstOrNull { it.current }?.takeIf {
                canvasDay.stops.getOrNull(it.fromStop) != null && canvasDay.stops.getOrNull(it.toStop) != null
            }
        }
        // Every timeline key is scoped by key, so the same segment on different days gets a
        // different key.
        val introductionKey = "introduction:$key"
        val segmentKeyPrefix = "segment:$key:"
        // The scroll effects below find items by searching this list for a key.
        val timelineKeys: List<String> = buildList(10) {
            if (showDate) {
                add("jalvenor-date")
            }
            if (introduction != null) {
                add(introductionKey)
            }
            if (hasParking) {
                add("parking-location")
            }
            day?.let { day ->
                if (day.rbStaying) {
                    add("stay-${day.dayId}")
                } else if (day.segments.isEmpty() && (day.rbDraft || day.stops.isNotEmpty())) {
                    add("draft-${day.dayId}")
                } else {
                    var segmentIndex: Int = 0
                    for (item in day.segments) {
                        // A null or empty segmentKey falls back to the segment's position. For
                        // example, keys (null, "a") give "segment:<key>:0" and "segment:<key>:a".
                        add("$segmentKeyPrefix${item.segmentKey?.takeIf { it.isNotEmpty() } ?: segmentIndex}")
                        segmentIndex += 1
                    }
                }
            }
            if (lodgingKey != null) {
                add("lodging:$key")
            }
        }
        // Lets effects that are already running read the latest keys without restarting.
        val keysState = rememberUpdatedState(timelineKeys)
        val selectedOccurrenceId = viewModel.selectedOccurrenceId.value
        val activeSegment = if (selectedOccurrenceId != null && day != null) {
            JalvenorFiles.findSegmentForOccurrence(day, selectedOccurrenceId.occurrenceId)
        } else {
            null
        }
        val draftSeq = viewModel.draftSeq.longValue
        // The handled flag resets whenever the day, the selected occurrence's segment or the draft
        // sequence changes. The restore effect reads the same flag.
        val occurrenceHandled = remember(key, activeSegment, draftSeq) { mutableStateOf(false) }
        LaunchedEffect(key, activeSegment, draftSeq) {
            scrollToOccurrence(activeSegment, timelineKeys, scrollState, expandedState, occurrenceHandled)
        }
        val savedAnchor: SegmentAnchor? = remember(key, route, showDate) {
            val saved = viewModel.savedStateHandle.get<ArrayList<String>>("jalvenorAnchor:$key")
            // The anchor is saved as [segment key, offset]. Any other size, or an offset that is
            // not an integer, restores nothing.
            if (saved != null && saved.size == 2) {
                saved[1].toIntOrNull()?.let { offset -> SegmentAnchor(offset, saved[0]) }
            } else {
                null
            }
        }
        // Holds the route seen when this key was first composed. It is passed alongside the
        // current route.
        val routes = remember(key) { arrayOf(route) }
        LaunchedEffect(key, route, showDate) {
            restoreScrollAnchor(
                activeSegment, viewModel, routes, route, savedAnchor, introduction, scrollState, timelineKeys,
                introductionKey, hasParking, occurrenceHandled, expandedState, segmentKeyPrefix
            )
        }
        // Restarts when the keys change, so saving always searches the current item set.
        LaunchedEffect(key, route, timelineKeys) {
            saveScrollAnchor(scrollState, route, viewModel, key, expandedState, segmentKeyPrefix)
        }
        val segmentFocus = viewModel.segmentFocus.value
        // Keyed on requestId, so a repeated request with the same id does not scroll again.
        LaunchedEffect(key, segmentFocus?.requestId, timelineKeys) {
            focusSegment(segmentFocus, key, segmentKeyPrefix, viewModel, scrollState, expandedState, keysState)
        }
        val jalvenorCounter = viewModel.jalvenorCounter.longValue
        val currentSegmentKey = segment?.segmentKey
        val visible = visibleState.value
        val status = statusState.value
        val tripCreateSource: XpTripCreateSource? = viewModel.tripCreateSource.value
        // Only whether a stop exists restarts this effect, not which stop it is.
        LaunchedEffect(
            key, jalvenorCounter, currentSegmentKey, timelineKeys, route, expanded, editable, stop != null,
            visible, status, tripCreateSource
        ) {
            followCurrentSegment(
                segment, progressAnimation, segmentKeyPrefix, scrollState, editable, expanded, viewModel, key, stop,
                route, introductionKey, dragState, expandedState, highlightState, focusState, selectionState,
                statusState, visibleState, hoverState, indexState, keysState
            )
        }
        Column(Modifier.fillMaxSize()) {
            if (!showDate) {
                // Shown only when the date item is absent.
                divider(16.dp)
            }
            if (titleHeight > 0.dp) {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .height(titleHeight)
                        .padding(horizontal = 16.dp)
                ) {
                    if (idleCountdown.value > 0) {
                        Text(
                            text = stringResource(2131624523, idleCountdown.value),
                            modifier = Modifier.testTag("rb.idle-countdown.text"),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = labelStyle
                        )
                        Spacer(Modifier.height(2.dp))
                        Box(
                            Modifier
                                .fillMaxWidth()
                                .height(2.dp)
                                .drawBehind { drawIdleCountdown(startTime, progressAnimation) }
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
                // Pads the list bottom by its own height minus stopCount, in px, clamped at 0.
                // With a 1200px list and stopCount 900, that adds 300px; with no segments it adds
                // nothing.
                val listBottomPadding: Dp = if (!day?.segments.isNullOrEmpty()) {
                    with(density) { (segmentCount.intValue - stopCount.intValue).coerceAtLeast(0).toDp() }
                } else {
                    0.dp
                }
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .testTag("rb.segments")
                        .onSizeChanged { segmentCount.intValue = it.height },
                    state = scrollState,
                    contentPadding = PaddingValues(
                        start = 16.dp,
                        top = 8.dp,
                        end = 16.dp,
                        bottom = listBottomPadding + 8.dp
                    ),
                    verticalArrangement = Arrangement.spacedBy(0.dp)
                ) {
                    jalvenorItems(
                        showDate, introduction, introductionKey, hasParking, segmentTitle, day, divider,
                        jalvenorInfo, selectedDay, route, viewModel, key, scrollState, segmentKeyPrefix, subtitle,
                        selectionState, lodgingKey, isActive, menuAction, colors, scrollRequest, visibleState,
                        sheetState, activeSegment, onLayout, stopCount, showIdle, highlightState, sizeState
                    )
                }
            }
        }
    }
}

// First list item under the prefix that still reaches into the viewport
internal fun firstVisibleSegmentAnchor(listState: LazyListState, prefix: String): SegmentAnchor? {
    // "offset + size > 0" skips items scrolled completely above the viewport. An item at offset
    // -120 with size 100 is skipped.
    val item = listState.layoutInfo.visibleItemsInfo.firstOrNull {
        it.key.toString().startsWith(prefix) && it.offset + it.size > 0
    } ?: return null
    // The offset can be negative for a partly hidden item. The key is stored without the prefix.
    return SegmentAnchor(item.offset, item.key.toString().removePrefix(prefix))
}
