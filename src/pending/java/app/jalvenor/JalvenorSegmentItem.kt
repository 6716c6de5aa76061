/*
 * Draws the segment at a given index of segments as one lazy-list row. The segment is wrapped in a
 * rounded, bordered surface column that hosts JalvenorSegmentMapCard. The card's insert and action
 * callbacks are four SegmentAnchorAction instances built from the same viewModel, day and segment
 * and told apart by the codes 0 to 3. The anchor's stop key is passed on only when the anchor's
 * list key matches this row. The row's layout position is reported through SegmentClick together
 * with the index, day and dayState.
 */
package app.jalvenor

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpRbSegment

/**
 * Content of one jalvenor segment row in the day's lazy list: a bordered column
 * that hosts the segment card.
 */
class JalvenorSegmentItem(
    private val segments: List<XpRbSegment>,
    private val day: XpCanvasDay,
    private val dayState: MutableIntState,
    private val anchor: TripStopAnchor?,
    private val onSegmentSelected: (String, Int) -> Unit,
    private val showInsert: Boolean,
    private val showDetails: Boolean,
    private val navigation: JalvenorNavigation,
    private val scrollState: ScrollState,
    private val expandedState: MutableState<String?>,
    private val viewModel: JalvenorViewModel,
    private val colors: Colors,
    private val actions: JalvenorActions,
    private val selectedState: MutableState<String?>,
    private val tripRepository: TripRepository,
    private val pendingState: MutableState<PendingTakeoff?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    /**
     * index must lie within segments; otherwise the lookup below throws.
     */
    @Composable
    override fun invoke(item: LazyItemScope, index: Int) {
        val segment = segments[index]
        // One shape instance is shared by the background and the border, so their corners line up.
        val shape = RoundedCornerShape(16.dp)
        // onGloballyPositioned comes before the padding, so the reported bounds include the 12 dp
        // bottom gap. That gap lies outside the background and border because the padding precedes
        // them. The border is Purple for the current segment, and the tag is 1-based: index 0
        // gives "rb.group.1".
        Column(
            Modifier.fillMaxWidth()
                .onGloballyPositioned(SegmentClick(index, day, dayState))
                .padding(bottom = 12.dp)
                .background(MaterialTheme.colorScheme.surface, shape)
                .border(
                    1.dp,
                    if (segment.current) Purple else MaterialTheme.colorScheme.outlineVariant,
                    shape,
                )
                .testTag("rb.group.${index + 1}"),
        ) {
            // StopSelectLambda is remembered without keys and keeps the first selectedState it
            // saw. JalvenorState is rebuilt only when expandedState changes. The other callbacks
            // are recreated on every recomposition.
            JalvenorSegmentMapCard(
                day = day,
                segment = segment,
                position = index + 1,
                onSegmentSelected = onSegmentSelected,
                showInsert = showInsert,
                showDetails = showDetails,
                onInitialInsert = SegmentAnchorAction(viewModel, day, segment, 0),
                onFinalInsert = SegmentAnchorAction(viewModel, day, segment, 1),
                onStopSelected = remember { StopSelectLambda(selectedState, 5) },
                onGroupInsert = SegmentAnchorAction(viewModel, day, segment, 2),
                onSaveEdit = StateSyncLambda(tripRepository, pendingState, 1),
                navigation = navigation,
                scrollState = scrollState,
                onCancelEdit = remember(expandedState) { JalvenorState(expandedState, 20) },
                viewModel = viewModel,
                colors = colors,
                // Empty or missing segment keys fall back to the row index.
                anchorListKey = anchor
                    ?.takeIf {
                        // With dayId "d1", segmentKey "a" gives "segment:d1:a", while an empty key
                        // at index 2 gives "segment:d1:2". Any other listKey yields a null
                        // anchorListKey.
                        it.listKey == "segment:${day.dayId}:${segment.segmentKey?.takeIf { key -> key.isNotEmpty() } ?: index}"
                    }
                    ?.stopKey,
                actions = SegmentAnchorAction(viewModel, day, segment, 3),
                segmentActions = actions,
            )
        }
    }
}
