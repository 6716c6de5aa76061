package app.jalvenor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.zalvera.PreviewState
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpRbSegment
import com.ixtanor.core.shared.XpRbStop
import java.util.Locale

/*
 * The pieces of the roadbook day screen (JalvenorStops.renderJalvenorContent) that its lines name:
 * the day header, a segment's row in the day list, the overnight card, the linked-trip dialog, the
 * stop's memo as the core holds it (the stop detail sheet is StopDetailSheet.kt), and the stop keys
 * the selection is kept by.
 */

/** Stop keys of the roadbook day screen: a stop is kept by its occurrence, within its day. */
object StopStateHelpers {
    /** The stop's occurrence id while the day [dayId] of [days] still holds it, else null. */
    fun stopKeyOf(stop: XpRbStop, dayId: String, days: List<XpCanvasDay>): String? {
        val occurrenceId = stop.occurrenceId ?: return null
        val day = days.firstOrNull { it.dayId == dayId } ?: return null
        return occurrenceId.takeIf { id -> day.stops.any { it.occurrenceId == id } }
    }
}

/** A stop's shown name: the localized road-stop name, else its own name. */
internal fun stopLabel(displayText: com.ixtanor.core.shared.CanvasDisplayText, stop: XpRbStop): String =
    displayText.roadStopName(stop.occurrenceId) ?: stop.name ?: ""

/**
 * The day's header: its number and date (a tap opens the day picker), the route from the first
 * to the last stop, the day's distance and driving time, and the completed segments. Its height
 * and bounds are reported for the list's layout and the article transition.
 */
@Composable
fun JalvenorDayHeader(
    headerHeight: MutableIntState,
    state: PreviewState?,
    headerBounds: MutableState<Rect?>,
    day: XpCanvasDay?,
    canvas: XpCanvas?,
    viewModel: CanvasDetailViewModel,
    onShowDayPicker: () -> Unit,
    labelOf: (XpRbStop) -> String,
    canEdit: Boolean,
) {
    if (day == null || canvas == null) return
    Column(
        Modifier
            .fillMaxWidth()
            .onSizeChanged { headerHeight.intValue = it.height }
            .onGloballyPositioned { if (state != null) headerBounds.value = it.boundsInWindow() }
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .testTag("rb.day.header"),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onShowDayPicker, modifier = Modifier.testTag("rb.day.picker")) {
                Text(
                    stringResource(R.string.route_jalvenor_poster_day_number, day.index + 1) +
                        (day.date?.takeIf { it.isNotBlank() }?.let { " · $it" } ?: ""),
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        val first = day.stops.firstOrNull()
        val last = day.stops.lastOrNull()
        if (first != null && last != null && first !== last) {
            Text(
                stringResource(R.string.rb_day_route, labelOf(first), labelOf(last)),
                modifier = Modifier.testTag("rb.day.route"),
                style = MaterialTheme.typography.titleMedium,
            )
        }
        // Distance and duration are only shown for days on the move.
        val distance = day.takeIf { !it.rbStaying }?.distanceKm?.let { km ->
            String.format(Locale.ROOT, "%.0f", km)
        }
        val durationMinutes = day.takeIf { !it.rbStaying }?.durationMinutes
        val summary = when {
            distance != null && durationMinutes != null -> stringResource(2131624518, distance, durationMinutes)
            distance != null -> stringResource(2131624517, distance)
            durationMinutes != null -> stringResource(2131624519, durationMinutes)
            else -> ""
        }
        // One row, the summary first and the progress counter at its end.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            if (summary.isNotEmpty()) {
                Text(
                    summary,
                    Modifier.weight(1f).testTag("rb.day.summary"),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            if (day.segments.isNotEmpty()) {
                Text(
                    stringResource(R.string.rb_day_progress, day.segments.count { it.completed }, day.segments.size),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * One segment of the day list with its progress actions (start, arrive, undo through the core),
 * navigation to its end, and its map on the header's tap.
 */
@Composable
internal fun JalvenorSegmentRow(
    day: XpCanvasDay,
    segment: XpRbSegment,
    position: Int,
    labelOf: (XpRbStop) -> String,
    canEdit: Boolean,
    viewModel: CanvasDetailViewModel,
    navigationTarget: MutableState<Pair<NavPoint?, NavPoint>?>,
    onOpenStop: (XpRbStop) -> Unit,
    stopKeyOf: (XpRbStop) -> String?,
    onLinkTrip: (XpRbStop) -> Unit,
    focusedKey: String?,
    onShareReference: ((PlaceShareReference?) -> Unit)?,
) {
    val occurrenceOf = { at: Int -> day.stops.getOrNull(at)?.occurrenceId ?: "" }
    JalvenorStops.renderSegment(
        day = day,
        segment = segment,
        index = position + 1,
        labelOf = labelOf,
        showActions = canEdit,
        isCurrent = true,
        onStart = { viewModel.runRoadProgress { SetCurrentJalvenorCall(viewModel, occurrenceOf(it.fromStop), "")() } },
        onEnd = { viewModel.runRoadProgress(JalvenorArriveJob(viewModel, occurrenceOf(it.toStop), "")) },
        onAction = { seg, _ -> viewModel.runRoadProgress(JalvenorUndoTask(viewModel, occurrenceOf(seg.toStop), "")) },
        onReroute = {},
        onNavigate = { from, to ->
            if (to != null) {
                navigationTarget.value = from?.let { NavPoint(it.routePoint.lat, it.routePoint.lng, labelOf(it)) } to
                    NavPoint(to.routePoint.lat, to.routePoint.lng, labelOf(to))
            }
        },
        onOpenStop = onOpenStop,
        stopKeyOf = stopKeyOf,
        onMenuToggle = {},
        viewModel = viewModel,
        onLinkTrip = onLinkTrip,
        focusedKey = focusedKey,
        onSegmentInfo = { viewModel.setMapTarget(MapTarget(ItemScope.SEGMENT, day.index, it.segmentKey)) },
        onShareReference = onShareReference,
    )
}

/** The card after the day's rows naming where the day ends for the night. */
@Composable
internal fun LodgingCard(day: XpCanvasDay, lodgingName: String) {
    Text(
        stringResource(R.string.rb_overnight, lodgingName),
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp).testTag("rb.lodging.${day.dayId}"),
        style = MaterialTheme.typography.titleSmall,
    )
}

/** The stop's linked trip, when the stop has one: it opens the dialog that offers to go there. */
internal fun openTripLink(
    stop: XpRbStop,
    canvas: XpCanvas?,
    viewModel: CanvasDetailViewModel,
    linkBusy: MutableState<Boolean>,
    linkedTrip: MutableState<Pair<String, Boolean>?>,
) {
    if (canvas == null || linkBusy.value) return
    val link = viewModel.stopTripsState.value.firstOrNull { it.occurrenceId == stop.occurrenceId } ?: return
    val tripCanvasId = link.tripCanvasId?.takeIf { it.isNotBlank() } ?: return
    linkedTrip.value = tripCanvasId to viewModel.canManageLink(link)
}

/** Names the linked trip and opens it; a trip another member linked says so. */
@Composable
fun LinkedCanvasDialog(
    viewModel: CanvasDetailViewModel,
    linkedCanvasId: String,
    linkedOwned: Boolean,
    onDismiss: () -> Unit,
    onOpen: (String) -> Unit,
) {
    val title = viewModel.stopTripsState.value.firstOrNull { it.tripCanvasId == linkedCanvasId }?.tripTitle
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onDismiss(); onOpen(linkedCanvasId) },
                modifier = Modifier.testTag("rb.linked.open"),
            ) { Text(stringResource(R.string.rb_linked_trip_open)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.cancel)) } },
        title = { Text(stringResource(R.string.rb_linked_trip_title)) },
        text = {
            Column {
                Text(title ?: linkedCanvasId)
                if (!linkedOwned) Text(stringResource(R.string.rb_linked_trip_shared))
            }
        },
    )
}

/** The stop's memo as the core holds it now (a fresh editable snapshot), or null when it can't be read. */
internal suspend fun CanvasDetailViewModel.loadStopDetail(stop: XpRbStop): String? =
    try {
        val canvas = client.fetchEditableSnapshot(canvasId())
        canvas.days.asSequence().flatMap { it.stops.asSequence() }.firstOrNull { it.occurrenceId == stop.occurrenceId }?.memo
    } catch (e: CoreException) {
        null
    }
