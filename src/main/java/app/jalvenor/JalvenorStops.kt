/*
 * Draws a day's stops and route segments and hosts the screen, sheets and dialogs around them.
 * renderJalvenorContent reads the current canvas and selected day from CanvasDetailViewModel and
 * builds the shared state: selection key, detail token, share reference, link flags, touch and
 * lifecycle flags, and measured bounds. It hands that state to JalvenorDayBody and to the sheets
 * and dialogs it shows. Stop rows all go through renderStopRow, which renderStopList,
 * renderStayList and renderSegment call; renderSegment calls it once for the from stop and once
 * for the to stop. An open stop is identified by a key from StopStateHelpers.stopKeyOf plus a
 * counter that goes up on every open, dismiss or automatic clear, and matchesSelectedStop compares
 * both so that a result arriving after the selection changed is dropped.
 */
package app.jalvenor

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.icons.SegmentRouteIcon
import app.share.placeShareReferenceOf
import app.theme.JalvenorAccent
import app.theme.JalvenorAccentLight
import com.ixtanor.core.shared.CanvasDisplayText
import com.ixtanor.core.shared.MemberRole
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpRbSegment
import com.ixtanor.core.shared.XpRbStop
import java.util.Locale
import androidx.compose.material3.AlertDialog
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import app.canvas.TripCreateViewModel
import app.canvas.TripUiUtils
import app.map.MapNavigationDialog
import app.trip.ui2.LocalScreenModel
import app.trip.ui2.PlanViewModel
import app.trip.ui2.languageLocal
import app.zalvera.PreviewState
import app.zalvera.TargetLayout
import kotlinx.coroutines.CoroutineScope
import kotlin.math.ceil

/**
 * Holds no state of its own: every function gets its data and callbacks as parameters or keeps
 * state in composition through remember or rememberSaveable.
 */
object JalvenorStops {

    /** Renders a single stop row with its labels, overflow menu, duration and memo. */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun renderStopRow(
        stop: XpRbStop,
        isCurrent: Boolean,
        onOpenStop: (XpRbStop) -> Unit,
        stopKeyOf: (XpRbStop) -> String?,
        onMenuToggle: (Boolean) -> Unit,
        title: String,
        keySuffix: String = "",
        durationMinutes: Long? = null,
        viewModel: CanvasDetailViewModel?,
        onLinkTrip: (XpRbStop) -> Unit,
        focused: Boolean,
        highlighted: Boolean,
        showMemo: Boolean = true,
        reference: PlaceShareReference?,
        onShareReference: ((PlaceShareReference?) -> Unit)?
    ) {
        // The row key is the first non-null of occurrenceId, routeItemId and name, plus keySuffix.
        // For example, occurrenceId "a1" with suffix ".from" gives "a1.from". The key scopes the
        // menu state and the test tags, so two rows with the same key share menu state.
        val stopKey = (stop.occurrenceId ?: stop.routeItemId ?: stop.name ?: "") + keySuffix
        // Keyed by stopKey, so the menu falls back to closed whenever the row starts showing a
        // different stop key.
        val menuExpanded = remember(stopKey) { mutableStateOf(false) }
        // When showMemo is false the memo is forced to empty, which hides both the memo badge in
        // the title row and the memo summary below it.
        val memo = if (showMemo) stop.memo ?: "" else ""
        // Reset to false whenever the memo text changes; the summary Text below sets it from its
        // layout result.
        val memoOverflow = remember(memo) { mutableStateOf(false) }
        // Counts the entries in the view model's stopTripsState whose occurrenceId equals this
        // stop's. Without a view model or a state value the count is 0, and a count above 0 alone
        // is enough to show the menu.
        val linkCount = viewModel?.stopTripsState?.value?.count { it.occurrenceId == stop.occurrenceId } ?: 0
        // Without a view model the stop is treated as not editable.
        val canEditStop = viewModel?.canEditStop(stop) ?: false
        // Opening needs both the current flag and a non-null key from stopKeyOf, because the
        // detail sheet finds the stop by that key.
        val canOpen = isCurrent && stopKeyOf(stop) != null
        // Start and end rows can also share the stop's own via/overnight reference
        val stopReference = if (onShareReference != null && listOf("START", "END").contains(reference?.kind)) {
            // Only VIA and OVERNIGHT kinds are kept, so a start or end row offers the stop's own
            // reference only when the stop is a via or overnight place. Any other kind gives null.
            placeShareReferenceOf(stop, null)?.takeIf { it.kind == "VIA" || it.kind == "OVERNIGHT" }
        } else {
            null
        }
        // Kept for the life of the row, so the LaunchedEffect below always targets this Column.
        val bringIntoViewRequester = remember { BringIntoViewRequester() }
        val focusToken = viewModel?.stopFocusState?.value
        // The effect restarts when either focused or the view model's focus token changes. A new
        // token therefore scrolls an already focused row into view again, while an unfocused row
        // does nothing.
        LaunchedEffect(focused, focusToken) {
            if (focused) {
                bringIntoViewRequester.bringIntoView()
            }
        }
        // A highlighted row gets a tinted rounded background, an accent border and inner padding.
        // It is also marked selected for accessibility and gets a test tag built from the
        // occurrenceId.
        val highlightModifier = if (highlighted) {
            Modifier
                .background(JalvenorAccentLight, RoundedCornerShape(8.dp))
                .border(1.dp, JalvenorAccent, RoundedCornerShape(8.dp))
                .padding(8.dp)
                .semantics { selected = true }
                .testTag("rb.linked.selected." + stop.occurrenceId)
        } else {
            Modifier
        }
        // Focus changes only the test tag; the visual emphasis comes from highlightModifier.
        val focusModifier = if (focused) Modifier.testTag("rb.linked.focus." + stop.occurrenceId) else Modifier
        // The bring-into-view requester goes first in the chain, so the scroll target covers the
        // whole row including the highlight background and padding.
        Column(
            modifier = Modifier.bringIntoViewRequester(bringIntoViewRequester).then(highlightModifier).then(focusModifier),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Hollow accent ring used as the row's bullet; the 24dp start padding of the
                // duration and memo lines below lines them up after it.
                Box(Modifier.size(12.dp).border(1.5.dp, JalvenorAccent, CircleShape))
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f, fill = false)) {
                        // A START or END reference gets a small label above the title, but only
                        // when sharing is enabled. Without onShareReference, takeIf turns the
                        // label into null.
                        val kindLabel = when (reference?.kind) {
                            "START" -> 2131624429
                            "END" -> 2131624423
                            else -> null
                        }?.takeIf { onShareReference != null }
                        if (kindLabel != null) {
                            Text(
                                stringResource(kindLabel),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelMedium
                            )
                        }
                        Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                    }
                    // Marks rows that carry a memo. It is shown next to the title even when the
                    // memo text itself is clipped below.
                    if (memo.isNotBlank()) {
                        Text(
                            stringResource(2131624353),
                            modifier = Modifier
                                .background(MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(4.dp))
                                .padding(horizontal = 4.dp),
                            color = MaterialTheme.colorScheme.onPrimaryContainer,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
                // The overflow button appears only if at least one menu entry can apply: open,
                // edit, linked trips, or a shareable reference. Otherwise the row has no menu at
                // all.
                if (canOpen || canEditStop || linkCount > 0 || (reference != null && onShareReference != null)) {
                    Box {
                        // Opening flips the row's own menu state and also reports true to the
                        // parent through onMenuToggle; dismissing reports false, so the parent can
                        // follow whether any row menu is open.
                        IconButton(
                            onClick = {
                                setExpanded(menuExpanded, true)
                                onMenuToggle(true)
                            },
                            modifier = Modifier.size(48.dp).testTag("rb.memo.more.$stopKey")
                        ) {
                            // The title is reused as the icon's content description, so screen
                            // readers name the stop the menu belongs to.
                            Icon(Icons.Default.MoreVert, contentDescription = title)
                        }
                        DropdownMenu(
                            expanded = menuExpanded.value,
                            onDismissRequest = {
                                setExpanded(menuExpanded, false)
                                onMenuToggle(false)
                            }
                        ) {
                            // The items get menuExpanded and onMenuToggle so that choosing an item
                            // can close the menu and notify the parent the same way dismissing
                            // does.
                            StopMenuItems(
                                reference, onShareReference, menuExpanded, onMenuToggle, stopReference, canOpen,
                                stopKey, linkCount, canEditStop, onOpenStop, stop, onLinkTrip, viewModel
                            )
                        }
                    }
                }
            }
            // Only drawn when a caller passes a duration: renderSegment does this for the to stop
            // and renderStayList for editable activities. renderStopList never passes one.
            if (durationMinutes != null) {
                Text(
                    stringResource(2131624566, durationMinutes),
                    modifier = Modifier.padding(start = 24.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            if (memo.isNotBlank()) {
                // Clipped to two lines with an ellipsis; onTextLayout stores whether the layout
                // overflowed, and that flag drives the show-all button below.
                Text(
                    memo,
                    modifier = Modifier.padding(start = 24.dp).testTag("rb.memo.summary.$stopKey"),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    onTextLayout = { memoOverflow.value = it.hasVisualOverflow },
                    style = MaterialTheme.typography.bodyMedium
                )
                // The flag is only known after a layout pass, so the button shows up one frame
                // after an overflowing memo first appears. Tapping it opens the stop through
                // onOpenStop, the same path as the menu.
                if (memoOverflow.value) {
                    TextButton(
                        onClick = { onOpenStop(stop) },
                        modifier = Modifier
                            .padding(start = 16.dp)
                            .heightIn(min = 48.dp)
                            .testTag("rb.memo.all.$stopKey")
                    ) {
                        MemoShowAllLabel()
                    }
                }
            }
        }
    }

    /** Renders an outlined action button with a text label and an accessible description. */
    @Composable
    fun renderActionButton(
        onClick: () -> Unit,
        modifier: Modifier,
        labelRes: Int = 2131624532,
        contentDescriptionRes: Int = 2131624561
    ) {
        // Resolved outside the semantics block because stringResource is composable and cannot be
        // called inside the semantics lambda.
        val description = stringResource(contentDescriptionRes)
        val border = BorderStroke(1.dp, MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f))
        val colors = ButtonDefaults.outlinedButtonColors(
            containerColor = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface
        )
        // The 48dp minimum width and height keep the touch target at least that size even for a
        // short label or a small modifier passed in.
        OutlinedButton(
            onClick = onClick,
            modifier = modifier
                .widthIn(min = 48.dp)
                .heightIn(min = 48.dp)
                .semantics { contentDescription = description },
            shape = RoundedCornerShape(12.dp),
            colors = colors,
            border = border,
            contentPadding = PaddingValues(8.dp)
        ) {
            Text(stringResource(labelRes))
        }
    }

    /** Renders the draft stops of a day. */
    @Composable
    fun renderStopList(
        day: XpCanvasDay,
        isCurrent: Boolean,
        labelOf: (XpRbStop) -> String,
        onOpenStop: (XpRbStop) -> Unit,
        stopKeyOf: (XpRbStop) -> String?,
        onMenuToggle: (Boolean) -> Unit,
        viewModel: CanvasDetailViewModel?,
        onLinkTrip: (XpRbStop) -> Unit,
        focusedKey: String?,
        onShareReference: ((PlaceShareReference?) -> Unit)?
    ) {
        // A surface-colored rounded card with a caption above the stops.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                stringResource(2131624786),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
            // The focus key uses the position in day.stops. For example, "stop:2" focuses the
            // third stop. These keys do not carry a segment prefix, unlike the keys renderSegment
            // checks.
            day.stops.forEachIndexed { idx, stop ->
                val isFocused = focusedKey == "stop:$idx"
                val title = labelOf(stop)
                // Null kind: these rows never get the START or END label, and renderStopRow
                // computes no extra stop reference for them.
                val reference = placeShareReferenceOf(stop, null)
                // A stop without an occurrenceId is never highlighted, even if the pending edit's
                // targetId is also null.
                val isHighlighted = stop.occurrenceId != null && viewModel?.pendingEdit?.targetId == stop.occurrenceId
                renderStopRow(
                    stop = stop,
                    isCurrent = isCurrent,
                    onOpenStop = onOpenStop,
                    stopKeyOf = stopKeyOf,
                    onMenuToggle = onMenuToggle,
                    title = title,
                    viewModel = viewModel,
                    onLinkTrip = onLinkTrip,
                    focused = isFocused,
                    highlighted = isHighlighted,
                    reference = reference,
                    onShareReference = onShareReference
                )
            }
        }
    }

    /** Sets the given expanded state. */
    fun setExpanded(state: MutableState<Boolean>, value: Boolean) { state.value = value }

    /** Sets the given visible state. */
    fun setVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }

    /** Sets the given selected state. */
    fun setSelected(state: MutableState<Boolean>, value: Boolean) { state.value = value }

    /** Renders a segment with its start and end stops, route info and actions. */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    fun renderSegment(
        day: XpCanvasDay,
        segment: XpRbSegment,
        index: Int,
        labelOf: (XpRbStop) -> String,
        showActions: Boolean,
        isCurrent: Boolean,
        onStart: (XpRbSegment) -> Unit,
        onEnd: (XpRbSegment) -> Unit,
        onAction: (XpRbSegment, String) -> Unit,
        onReroute: (XpRbSegment) -> Unit,
        onNavigate: (XpRbStop?, XpRbStop?) -> Unit,
        onOpenStop: (XpRbStop) -> Unit,
        stopKeyOf: (XpRbStop) -> String?,
        onMenuToggle: (Boolean) -> Unit,
        viewModel: CanvasDetailViewModel?,
        onLinkTrip: (XpRbStop) -> Unit,
        focusedKey: String?,
        onSegmentInfo: (XpRbSegment) -> Unit,
        onShareReference: ((PlaceShareReference?) -> Unit)?
    ) {
        // getOrNull turns an out-of-range stop index into null, and the matching row is then
        // skipped instead of failing.
        val fromStop = day.stops.getOrNull(segment.fromStop)
        val toStop = day.stops.getOrNull(segment.toStop)
        val current = segment.current
        // The pending edit highlights the row of the stop it edits.
        val pendingStopKey = viewModel?.pendingEdit?.targetId
        // Only the current segment gets the rb.current tag; the inner Column is tagged with the
        // from-stop index, for example "rb.segment.4".
        Box(modifier = Modifier.fillMaxWidth().then(if (current) Modifier.testTag("rb.current") else Modifier)) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(12.dp).testTag("rb.segment." + segment.fromStop),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    SegmentHeader(current, index, onSegmentInfo, segment)
                }
                // The from row gets the reference kind START and no duration.
                if (fromStop != null) {
                    val title = labelOf(fromStop)
                    val reference = placeShareReferenceOf(fromStop, "START")
                    // The first stop of the day keeps the plain key. Any other from stop gets
                    // ".from", so its key differs from the to row of the segment that ends at the
                    // same stop. Both rows keep separate menu state and test tags.
                    val suffix = if (segment.fromStop == 0) "" else ".from"
                    // Focus keys combine the segment id with a side. For example, a segment
                    // without a key at index 3 gives "2:from".
                    val isFocused = focusedKey == "${segmentIdOf(segment, index)}:from"
                    val isHighlighted = pendingStopKey != null && pendingStopKey == fromStop.occurrenceId
                    // Reads the segment two places before index. For example, index 3 reads
                    // segments[1], while index 0 or 1 gives null, so the memo shows.
                    val previous = day.segments.getOrNull(index - 2)
                    // The memo is shown only where the previous segment does not already end at this stop
                    val showMemo = !(previous != null && previous.toStop == segment.fromStop)
                    renderStopRow(
                        stop = fromStop,
                        isCurrent = isCurrent,
                        onOpenStop = onOpenStop,
                        stopKeyOf = stopKeyOf,
                        onMenuToggle = onMenuToggle,
                        title = title,
                        keySuffix = suffix,
                        viewModel = viewModel,
                        onLinkTrip = onLinkTrip,
                        focused = isFocused,
                        highlighted = isHighlighted,
                        showMemo = showMemo,
                        reference = reference,
                        onShareReference = onShareReference
                    )
                }
                // The route line appears when either value is present; parts then holds one or two
                // entries joined with " · ".
                if (segment.distanceKm != null || segment.durationMinutes != null) {
                    Row(
                        modifier = Modifier.padding(start = 24.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            SegmentRouteIcon,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        val parts = ArrayList<String>()
                        val distanceKm = segment.distanceKm
                        if (distanceKm != null) {
                            // Distance is rounded to whole kilometres with Locale.ROOT, so 12.6
                            // becomes "13" whatever the device locale, and the string resource
                            // wraps it.
                            parts.add(stringResource(2131624521, String.format(Locale.ROOT, "%.0f", distanceKm.toDouble())))
                        }
                        val durationMinutes = segment.durationMinutes
                        if (durationMinutes != null) {
                            // Minutes are passed as a Long format argument to the resource.
                            parts.add(stringResource(2131624512, durationMinutes.toLong()))
                        }
                        Text(
                            parts.joinToString(" · "),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
                // The to row keeps the plain key without a suffix, carries the stop's own duration
                // and uses reference kind END. It always shows its memo.
                if (toStop != null) {
                    // Same focus key scheme as the from row, with the ":to" side.
                    val isFocused = focusedKey == "${segmentIdOf(segment, index)}:to"
                    val isHighlighted = pendingStopKey != null && pendingStopKey == toStop.occurrenceId
                    val title = labelOf(toStop)
                    val durationMinutes = toStop.durationMinutes
                    val reference = placeShareReferenceOf(toStop, "END")
                    renderStopRow(
                        stop = toStop,
                        isCurrent = isCurrent,
                        onOpenStop = onOpenStop,
                        stopKeyOf = stopKeyOf,
                        onMenuToggle = onMenuToggle,
                        title = title,
                        durationMinutes = durationMinutes,
                        viewModel = viewModel,
                        onLinkTrip = onLinkTrip,
                        focused = isFocused,
                        highlighted = isHighlighted,
                        reference = reference,
                        onShareReference = onShareReference
                    )
                }
                // Actions are drawn only when the caller asks for them; they wrap across lines in
                // a FlowRow when space runs out.
                if (showActions) {
                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        SegmentActions(
                            current, fromStop, toStop, onNavigate, segment, onEnd, onReroute, onStart, onAction, labelOf
                        )
                    }
                }
            }
        }
    }

    /** Renders the stops of a stay day. */
    @Composable
    fun renderStayList(
        day: XpCanvasDay,
        isCurrent: Boolean,
        labelOf: (XpRbStop) -> String,
        onOpenStop: (XpRbStop) -> Unit,
        stopKeyOf: (XpRbStop) -> String?,
        onMenuToggle: (Boolean) -> Unit,
        viewModel: CanvasDetailViewModel?,
        onLinkTrip: (XpRbStop) -> Unit,
        focusedKey: String?,
        onShareReference: ((PlaceShareReference?) -> Unit)?
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Unlike the draft list, the stay list has a title in titleMedium instead of a
            // caption.
            Text(stringResource(2131624805), style = MaterialTheme.typography.titleMedium)
            day.stops.forEachIndexed { idx, stop ->
                val isFocused = focusedKey == "stop:$idx"
                val isHighlighted = stop.occurrenceId != null && viewModel?.pendingEdit?.targetId == stop.occurrenceId
                // Stops whose lodging is an area get their label wrapped in a format resource;
                // other stops show the plain label.
                val label = if (stop.lodgingIsArea) stringResource(2131624565, labelOf(stop)) else labelOf(stop)
                // Only editable activities pass a duration, so other stay stops show no duration
                // line.
                val node = if (stop.editableActivity) stop else null
                val durationMinutes = node?.durationMinutes
                val reference = placeShareReferenceOf(stop, null)
                renderStopRow(
                    stop = stop,
                    isCurrent = isCurrent,
                    onOpenStop = onOpenStop,
                    stopKeyOf = stopKeyOf,
                    onMenuToggle = onMenuToggle,
                    title = label,
                    durationMinutes = durationMinutes,
                    viewModel = viewModel,
                    onLinkTrip = onLinkTrip,
                    focused = isFocused,
                    highlighted = isHighlighted,
                    reference = reference,
                    onShareReference = onShareReference
                )
            }
        }
    }

    /** The segment's key when it has one, else the zero-based position before the given index. */
    private fun segmentIdOf(segment: XpRbSegment, index: Int): Any =
        segment.segmentKey?.takeIf { it.isNotEmpty() } ?: (index - 1)

    /** Renders the jalvenor screen for the current day together with its sheets and dialogs. */
    @Composable
    fun renderJalvenorContent(
        viewModel: CanvasDetailViewModel,
        state: PreviewState?,
        expanded: Boolean,
        navigation: ((LinkedCanvasNavigation) -> Unit)?,
        onShowDayPicker: () -> Unit
    ) {
        // Canvas and day may both be null; most of the state below still builds and falls back to
        // empty ids and lists.
        val canvas = viewModel.currentCanvas()
        val day = viewModel.selectedDay()
        val language = languageLocal.current.toLocale().language
        val displayTextSource = viewModel.localizedDisplayJson()
        // The display text is parsed again only when the source JSON or the language changes, not
        // on every recomposition.
        val displayText = remember(displayTextSource, language) { CanvasDisplayText.read(displayTextSource, language) }
        val labelOf: (XpRbStop) -> String = { stop -> stopLabel(displayText, stop) }
        // Only days that are not stay days get an overnight label, taken from the stop at
        // overnightStop. A missing stop or a blank label gives null.
        val overnightLabel = day?.takeIf { !it.rbStaying }?.let { stayDay ->
            stayDay.stops.getOrNull(stayDay.overnightStop)?.let { labelOf(it).trim() }?.takeIf { it.isNotEmpty() }
        }
        // The owner, editor and participant roles count as able to edit; any other role, or no
        // canvas, turns sharing off.
        val canEdit = canvas != null && (canvas.role == MemberRole.OWNER || canvas.role == MemberRole.EDITOR
            || canvas.role == MemberRole.PARTICIPANT)
        // Kept apart from canEdit: the view model decides whether edits are enabled, while canEdit
        // only reflects the member role.
        val editingEnabled = viewModel.canEditCanvas()
        // No share id for public or read-denied canvases or blank ids, which disables both the
        // share callback and the share sheet.
        val canvasId = canvas?.takeIf { !it.isPublic && !it.readDenied }?.canvasId?.takeIf { it.isNotBlank() }
        val canShare = canEdit && canvasId != null
        val userId = LocalScreenModel.current?.getSession()?.userId
        // Keyed by canvas, user and canShare, so an open share sheet closes when any of them
        // changes.
        val shareReference = remember(canvasId, userId, canShare) { mutableStateOf<PlaceShareReference?>(null) }
        // A null callback is how rows learn that sharing is off: they then hide the start and end
        // labels and skip the stop's extra reference.
        val onShareReference: ((PlaceShareReference?) -> Unit)? = if (canShare) {
            remember(shareReference) { { reference: PlaceShareReference? -> shareReference.value = reference } }
        } else {
            null
        }
        // The sheet shows while a reference is set, and both close callbacks clear it. The
        // reference is captured here, so the supplier lambda returns this composition's value.
        if (canvasId != null) {
            val reference = shareReference.value
            if (reference != null) {
                PlaceShareSheet(
                    viewModel.client,
                    canvasId,
                    reference,
                    onDismiss = remember(shareReference) { { shareReference.value = null } },
                    { reference },
                    { shareReference.value = null }
                )
            }
        }
        // The hint flag resets for each canvas and user pair.
        val shareHintShown = remember(canvasId, userId) { mutableStateOf(false) }
        val navigationTarget = remember { mutableStateOf<Pair<NavPoint?, NavPoint>?>(null) }
        val touching = remember { mutableStateOf(false) }
        val touchCount = remember { mutableIntStateOf(0) }
        val lifecycle = LocalLifecycleOwner.current.lifecycle
        // Starts from the lifecycle's current state and is then updated by the observer below on
        // every lifecycle event.
        val resumed = remember(lifecycle) { mutableStateOf(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) }
        val windowFocused = LocalWindowInfo.current.isWindowFocused
        // The observer is removed when the lifecycle changes or the content leaves composition, so
        // it never outlives this lifecycle.
        DisposableEffect(lifecycle) {
            val observer = LifecycleEventObserver { _, _ ->
                resumed.value = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            }
            lifecycle.addObserver(observer)
            onDispose { lifecycle.removeObserver(observer) }
        }
        // An empty id stands for "no day" in the keys and maps below.
        val dayId = day?.dayId ?: ""
        // Each day gets a fresh offset starting at 0.
        val scrollOffset = remember(dayId) { mutableFloatStateOf(0f) }
        // The idle countdown's whole seconds left: the offset is the share of the 15 s still to run,
        // so 0 (no countdown) shows nothing. A new day gets a new offset starting at 0.
        val headerCollapsed = remember(scrollOffset) { derivedStateOf { ceil(scrollOffset.floatValue * 15f).toInt() } }
        val session = LocalScreenModel.current
        val sessionUserId = session?.getSession()?.userId
        // Not keyed by day or user, so the counter keeps rising across days and tokens from an
        // older selection never match again.
        val detailToken = rememberSaveable { mutableLongStateOf(0L) }
        // Selection, expansion and the loaded detail string all reset when the day or the session
        // user changes.
        val selectedStopKey = rememberSaveable(dayId, sessionUserId) { mutableStateOf<String?>(null) }
        val detailExpanded = rememberSaveable(dayId, sessionUserId) { mutableStateOf(false) }
        val stopDetail = rememberSaveable(dayId, sessionUserId) { mutableStateOf<String?>(null) }
        // Keys are computed against all the canvas days, not just the current one, by
        // StopStateHelpers.
        val stopKeyOf: (XpRbStop) -> String? = { stop ->
            StopStateHelpers.stopKeyOf(stop, dayId, canvas?.days ?: emptyList())
        }
        val selectedKey = selectedStopKey.value
        // The selected stop is found by comparing keys; if the day no longer has a stop with that
        // key, it is null.
        val selectedStop = if (selectedKey != null) {
            day?.stops?.firstOrNull { stopKeyOf(it) == selectedKey }
        } else {
            null
        }
        val linkBusy = remember(dayId) { mutableStateOf(false) }
        val linkedTrip = remember(dayId, sessionUserId) { mutableStateOf<Pair<String, Boolean>?>(null) }
        // openTripLink uses linkBusy and linkedTrip, and a set linkedTrip opens LinkedCanvasDialog
        // below.
        val onLinkTrip: (XpRbStop) -> Unit = { stop -> openTripLink(stop, canvas, viewModel, linkBusy, linkedTrip) }
        // Changing day or user, or leaving composition, cancels any pending edit held by the view
        // model.
        DisposableEffect(dayId, sessionUserId) {
            onDispose { viewModel.cancelPendingEdit(viewModel.pendingEdit) }
        }
        // Opening clears the link busy flag and any loaded detail, collapses the sheet and bumps
        // the token. The key() block below then recreates the sheet even when the same stop is
        // opened again.
        val onOpenStop: (XpRbStop) -> Unit = { stop ->
            linkBusy.value = false
            selectedStopKey.value = stopKeyOf(stop)
            stopDetail.value = null
            detailExpanded.value = false
            detailToken.longValue++
        }
        // If a key is set but no stop on a loaded day matches it, for example after the stop was
        // removed, the selection is cleared and the token bumped. With no day the key is kept.
        LaunchedEffect(dayId, selectedStopKey.value, selectedStop == null) {
            if (day != null && selectedStop == null && selectedStopKey.value != null) {
                selectedStopKey.value = null
                detailToken.longValue++
            }
        }
        // The measured bounds start as null again whenever the preview state or the day changes.
        val headerBounds = remember(state, dayId) { mutableStateOf<Rect?>(null) }
        val listBounds = remember(state, dayId) { mutableStateOf<Rect?>(null) }
        val actionBounds = remember(state, dayId) { mutableStateOf<Rect?>(null) }
        // The preview layout is applied only once the view model is READY. Missing list bounds
        // give an empty map instead of an entry for the day.
        LaunchedEffect(state, canvas, dayId, headerBounds.value, listBounds.value, actionBounds.value) {
            if (canvas != null && day != null && viewModel.currentLoadState() == LoadState.READY) {
                state?.applyCanvas(canvas, TargetLayout(headerBounds.value, listBounds.value?.let { mapOf(dayId to it) } ?: emptyMap(), actionBounds.value))
            }
        }
        // When the state or day changes, the old state's frame is cleared and it is marked not
        // measured.
        DisposableEffect(state, dayId) {
            onDispose { state?.let { it.frame = null; it.measured = false } }
        }
        // The mode comes first from the in-memory map, then from the saved state string; unknown
        // names fail in valueOf and fall back to PREVIEW.
        val introductionMode = viewModel.introductionModes[dayId]
            ?: viewModel.savedState.get<String>("introduction:$dayId")?.let { saved ->
                runCatching { PreviewMode.valueOf(saved) }.getOrNull()
            }
            ?: PreviewMode.PREVIEW
        // Blank article text gives no introduction; otherwise the localized road introduction for
        // the day is preferred over the raw text.
        val introductionText = day?.articleIntroduction?.text?.takeIf { !it.isBlank() }?.let { text ->
            displayText.roadIntroduction(day.dayId) ?: text
        }
        // The scroll position is saved per day, so returning to a day restores where its list was.
        val listState = rememberSaveable(dayId, saver = LazyListState.Saver) { LazyListState() }
        val introductionExpanded = remember(dayId) { mutableStateOf(false) }
        val headerHeight = remember { mutableIntStateOf(0) }
        val stayListHeight = remember(dayId) { mutableIntStateOf(0) }
        val segmentListHeight = remember(dayId) { mutableIntStateOf(0) }
        val density = LocalDensity.current
        val textMeasurer = rememberTextMeasurer()
        val hintStyle = MaterialTheme.typography.bodySmall
        val dividerColor = MaterialTheme.colorScheme.outlineVariant
        val gapHint = stringResource(2131624523, 15)
        // The height in pixels of one line of a sample string in bodyMedium.
        val rowHeight = textMeasurer.measure(stringResource(2131624736), MaterialTheme.typography.bodyMedium).size.height
        // Rows are at least 48dp high, or as high as one measured line of body text
        val minRowHeight = maxOf(48.dp, with(density) { rowHeight.toDp() })
        // Built as a lambda so JalvenorDayBody decides where and whether the header is placed.
        val header: @Composable () -> Unit = {
            JalvenorDayHeader(
                headerHeight, state, headerBounds, day, canvas, viewModel, onShowDayPicker, labelOf, canEdit
            )
        }
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
                .pointerInput(dayId) {
                    // The gesture loop restarts for each day because pointerInput is keyed by
                    // dayId.
                    awaitEachGesture {
                        // requireUnconsumed = false lets touches that a child already consumed,
                        // such as list scrolls or button taps, still count.
                        awaitFirstDown(requireUnconsumed = false)
                        touching.value = true
                        // touching stays true while the pointer is down; the count goes up on
                        // release and on cancellation alike.
                        waitForUpOrCancellation()
                        touching.value = false
                        touchCount.intValue++
                    }
                }
        ) {
            JalvenorDayBody(
                constraintsScope = this,
                density = density,
                day = day,
                minRowHeight = minRowHeight,
                dayId = dayId,
                viewModel = viewModel,
                introductionMode = introductionMode,
                expanded = expanded,
                windowFocused = windowFocused,
                selectedStop = selectedStop,
                textMeasurer = textMeasurer,
                gapHint = gapHint,
                hintStyle = hintStyle,
                headerHeight = headerHeight,
                introductionText = introductionText,
                canShare = canShare,
                overnightLabel = overnightLabel,
                listState = listState,
                introductionExpanded = introductionExpanded,
                linkBusy = linkBusy,
                linkedTrip = linkedTrip,
                scrollOffset = scrollOffset,
                resumed = resumed,
                navigationTarget = navigationTarget,
                shareReference = shareReference,
                shareHintShown = shareHintShown,
                touching = touching,
                touchCount = touchCount,
                header = header,
                dividerColor = dividerColor,
                headerCollapsed = headerCollapsed,
                stayListHeight = stayListHeight,
                segmentListHeight = segmentListHeight,
                canvasId = canvasId,
                state = state,
                listBounds = listBounds,
                userId = userId,
                editingEnabled = editingEnabled,
                labelOf = labelOf,
                onOpenStop = onOpenStop,
                stopKeyOf = stopKeyOf,
                onLinkTrip = onLinkTrip,
                onShareReference = onShareReference,
                canEdit = canEdit,
                actionBounds = actionBounds
            )
        }
        if (selectedStop != null) {
            val token = detailToken.longValue
            val stopKey = selectedStopKey.value
            // Besides day and user, the key uses the stop identity and the token, so each token
            // increment throws away the old sheet and its remembered state.
            key(
                dayId,
                sessionUserId,
                selectedStop.occurrenceId ?: selectedStop.routeItemId ?: selectedStop.name ?: "",
                token
            ) {
                StopDetailSheet(
                    selectedStop,
                    detailExpanded.value,
                    editingEnabled,
                    stopDetail.value,
                    onLoad = {
                        val detail = viewModel.loadStopDetail(selectedStop)
                        if (matchesSelectedStop(
                                token, stopKey, session, sessionUserId, viewModel, dayId, selectedStop,
                                detailToken, selectedStopKey
                            )
                        ) {
                            stopDetail.value = detail
                        }
                    },
                    isStillSelected = {
                        matchesSelectedStop(
                            token, stopKey, session, sessionUserId, viewModel, dayId, selectedStop,
                            detailToken, selectedStopKey
                        )
                    },
                    dayId = dayId,
                    viewModel = viewModel,
                    onDismiss = {
                        selectedStopKey.value = null
                        detailToken.longValue++
                    }
                )
            }
        }
        val tripCreateSource = viewModel.tripCreateSource.value
        if (tripCreateSource != null) {
            val roadCanvasId = tripCreateSource.roadCanvasId
            // Throws if there is no ViewModelStoreOwner in composition.
            val owner = checkNotNull(LocalViewModelStoreOwner.current)
            val scope = LocalScreenModel.current?.getUserName() ?: "standalone"
            // The view model key joins the user name, or "standalone" without a session, with the
            // road canvas id, so each pair gets its own instance.
            val tripCreateViewModel: TripCreateViewModel = hiltViewModel(owner, "$scope-trip-create-$roadCanvasId")
            // Runs TripCreateReset as the effect block, restarting it whenever the trip creation
            // source changes.
            LaunchedEffect(tripCreateSource, TripCreateReset(tripCreateViewModel, tripCreateSource, null) as suspend CoroutineScope.() -> Unit)
            // A stop that cannot be found passes an empty name to the creation screen.
            val stopName = viewModel.findStop(tripCreateSource.occurrenceId)?.name
            TripUiUtils.TripCreationScreen(
                stopName ?: "",
                tripCreateViewModel,
                { createdCanvasId: String ->
                    viewModel.dismissTripCreation()
                    navigation?.invoke(LinkedCanvasNavigation(createdCanvasId, null))
                },
                viewModel::dismissTripCreation
            )
        }
        // The pair holds the linked canvas id and whether it is owned; clearing it closes the
        // dialog.
        val linked = linkedTrip.value
        if (linked != null) {
            val (linkedCanvasId, linkedOwned) = linked
            LinkedCanvasDialog(
                viewModel,
                linkedCanvasId,
                linkedOwned,
                onDismiss = { linkedTrip.value = null },
                onOpen = remember(navigation) { { id: String -> navigation?.invoke(LinkedCanvasNavigation(id, null)) } }
            )
        }
        // Holds an optional start point and a required destination for the map navigation dialog;
        // closing it clears the target.
        val target = navigationTarget.value
        if (target != null) {
            val (from, to) = target
            MapNavigationDialog(
                viewModel.client,
                from,
                to,
                remember { { navigationTarget.value = null } }
            )
        }
    }

    /** Checks whether the stop selected under the given token and key is still the selected one. */
    fun matchesSelectedStop(
        token: Long,
        stopKey: String?,
        session: PlanViewModel?,
        userId: String?,
        viewModel: CanvasDetailViewModel,
        dayId: String,
        stop: XpRbStop,
        tokenState: MutableLongState,
        selectedKeyState: MutableState<String?>
    ): Boolean {
        // All checks must hold in order: same token and key, same session user, same selected day,
        // and the stop still yields the same key. For example, opening A under token 4 and then B
        // under token 5 makes A's late load fail at the token check.
        if (tokenState.longValue == token && selectedKeyState.value == stopKey) {
            if (session?.getSession()?.userId == userId) {
                if (viewModel.selectedDay()?.dayId == dayId) {
                    val days = viewModel.currentCanvas()?.days
                    // Recomputing the key against the current canvas days catches a stop whose key
                    // changed after the canvas was reloaded.
                    if (StopStateHelpers.stopKeyOf(stop, dayId, days ?: emptyList()) == stopKey) {
                        return true
                    }
                }
            }
        }
        return false
    }
}
