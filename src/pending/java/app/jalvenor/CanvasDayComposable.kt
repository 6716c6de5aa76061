/*
 * Compose pieces for a canvas day. One renders a single trip item as bottom-sheet content by
 * delegating to renderCanvasDayItem. The other wraps a jalvenor segment card in a full-width box
 * that reports its layout position.
 */
package app.jalvenor

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpTripItem

/** Bottom-sheet content showing one trip item of a canvas day. */
@Composable
private fun CanvasDayComposable(
    day: XpCanvasDay,
    dayLabel: String,
    item: XpTripItem,
    onSelect: (Any) -> Unit,
    onDismiss: () -> Unit,
    actions: TripItemActions,
    label: String,
    note: String,
) {
    // Passes a full-width modifier padded for the navigation bar, fixes null and false for the two
    // arguments after actions, and forwards label and note last.
    renderCanvasDayItem(
        day,
        dayLabel,
        item,
        onSelect,
        onDismiss,
        Modifier.fillMaxWidth().navigationBarsPadding(),
        actions,
        null,
        false,
        label,
        note,
    )
}

/** Lazy-list item for a jalvenor segment; reports its position while laid out. */
@Composable
private fun JalvenorSegmentItem(
    anchorTracker: JalvenorAnchorTracker,
    anchorState: MutableState<JalvenorScrollAnchor?>,
    segmentKey: String,
    segment: JalvenorSegment,
    viewModel: CanvasDetailViewModel,
    canvasId: String,
    listState: LazyListState,
    dayId: String,
) {
    // onGloballyPositioned gives the anchor tracker and anchorState fresh coordinates whenever the
    // box's global position may have changed while the item is composed.
    Box(
        modifier = Modifier
            .fillMaxWidth(1f)
            .onGloballyPositioned { coordinates ->
                trackSegmentPosition(anchorTracker, anchorState, coordinates)
            },
    ) {
        JalvenorSegmentCard(segmentKey, segment) {
            // A tap on the card opens the segment, passing along the list state and day id.
            openSegment(segment, viewModel, canvasId, listState, dayId)
        }
    }
}
