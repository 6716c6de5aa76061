package app.jalvenor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.XpRbSegment
import com.ixtanor.core.shared.XpRbStop
import com.ixtanor.core.shared.XpTripCreateSource

/*
 * The small pieces of a roadbook stop row and segment card that JalvenorStops names: the stop's
 * overflow menu entries, the memo's "show all" label, a segment's header and its actions.
 */

/** The entries of a stop's overflow menu; each closes the menu before it acts. */
@Composable
fun StopMenuItems(
    reference: PlaceShareReference?,
    onShareReference: ((PlaceShareReference?) -> Unit)?,
    menuExpanded: MutableState<Boolean>,
    onMenuToggle: (Boolean) -> Unit,
    stopReference: PlaceShareReference?,
    canOpen: Boolean,
    stopKey: String,
    linkCount: Int,
    canEditStop: Boolean,
    onOpenStop: (XpRbStop) -> Unit,
    stop: XpRbStop,
    onLinkTrip: (XpRbStop) -> Unit,
    viewModel: CanvasDetailViewModel?,
) {
    val close = {
        JalvenorStops.setExpanded(menuExpanded, false)
        onMenuToggle(false)
    }
    if (canOpen) {
        DropdownMenuItem(
            text = { Text(stringResource(R.string.rb_open)) },
            onClick = { close(); onOpenStop(stop) },
            modifier = Modifier.testTag("rb.menu.open.$stopKey"),
        )
    }
    if (canEditStop) {
        DropdownMenuItem(
            text = { Text(stringResource(R.string.memo_edit)) },
            onClick = { close(); onOpenStop(stop) },
            modifier = Modifier.testTag("rb.menu.memo.$stopKey"),
        )
        DropdownMenuItem(
            text = { Text(stringResource(R.string.rb_new_trip)) },
            onClick = {
                close()
                // With no occurrence id no trip source is set; a null day id is allowed.
                val occurrenceId = stop.occurrenceId
                if (viewModel != null && occurrenceId != null) {
                    viewModel.tripCreateSource.value = XpTripCreateSource(viewModel.canvasId(), occurrenceId, viewModel.selectedDay()?.dayId, 1)
                }
            },
            modifier = Modifier.testTag("rb.menu.trip.$stopKey"),
        )
        // Shown with the new-trip entry: the stop's links sheet opens on the picker of my trips.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.trip_links_link)) },
            onClick = {
                close()
                stop.occurrenceId?.let { viewModel?.tripLinksStop?.value = it to true }
            },
            modifier = Modifier.testTag("rb.menu.link.$stopKey"),
        )
    }
    if (linkCount > 0) {
        DropdownMenuItem(
            text = { Text(stringResource(R.string.jalvenor_action_links)) },
            onClick = { close(); onLinkTrip(stop) },
            modifier = Modifier.testTag("rb.menu.links.$stopKey"),
        )
    }
    if (reference != null && onShareReference != null) {
        DropdownMenuItem(
            text = { Text(stringResource(R.string.jalvenor_action_share)) },
            onClick = { close(); onShareReference(reference) },
            modifier = Modifier.testTag("rb.menu.share.$stopKey"),
        )
    }
    // A start or end row can also share the stop as the via or overnight place it is.
    if (stopReference != null && onShareReference != null) {
        DropdownMenuItem(
            text = { Text(stringResource(R.string.jalvenor_action_share) + " · " + stopReference.kind) },
            onClick = { close(); onShareReference(stopReference) },
            modifier = Modifier.testTag("rb.menu.share.stop.$stopKey"),
        )
    }
}

/** The label of the button that opens a memo too long for its two lines. */
@Composable
fun MemoShowAllLabel() {
    Text(stringResource(R.string.rb_memo_show_all))
}

/** A segment's number (index counts from 1) and, for the current one, its mark; a tap opens its map. */
@Composable
fun SegmentHeader(current: Boolean, index: Int, onSegmentInfo: (XpRbSegment) -> Unit, segment: XpRbSegment) {
    Row(
        modifier = Modifier.clickable { onSegmentInfo(segment) },
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(stringResource(R.string.rb_segment_number, index), fontWeight = FontWeight.SemiBold)
        if (current) {
            Text(stringResource(R.string.rb_current_segment), color = MaterialTheme.colorScheme.primary)
        } else if (segment.completed) {
            Text(stringResource(R.string.rb_done), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * A segment's actions: navigation from its start to its end, then its progress: arrive at the end of
 * the current segment, undo the arrival of a completed one, or make another one the current.
 */
@Composable
fun SegmentActions(
    current: Boolean,
    fromStop: XpRbStop?,
    toStop: XpRbStop?,
    onNavigate: (XpRbStop?, XpRbStop?) -> Unit,
    segment: XpRbSegment,
    onEnd: (XpRbSegment) -> Unit,
    onReroute: (XpRbSegment) -> Unit,
    onStart: (XpRbSegment) -> Unit,
    onAction: (XpRbSegment, String) -> Unit,
    labelOf: (XpRbStop) -> String,
) {
    if (toStop != null) {
        JalvenorStops.renderActionButton(
            onClick = { onNavigate(fromStop, toStop) },
            modifier = Modifier.testTag("rb.navigate." + segment.fromStop),
        )
    }
    when {
        current -> OutlinedButton({ onEnd(segment) }, Modifier.testTag("rb.arrive." + segment.fromStop)) {
            Text(stringResource(R.string.rb_arrive, toStop?.let(labelOf) ?: ""))
        }
        segment.completed -> OutlinedButton({ onAction(segment, "undo") }, Modifier.testTag("rb.undo." + segment.fromStop)) {
            Text(stringResource(R.string.rb_undo_arrive))
        }
        else -> OutlinedButton({ onStart(segment) }, Modifier.testTag("rb.start." + segment.fromStop)) {
            Text(stringResource(R.string.rb_set_current))
        }
    }
}
