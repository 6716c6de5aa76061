package app.jalvenor

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.XpRbStop

/**
 * Derives the draft countdown state, the list's first visible item index and scroll offset, and
 * the current counter value. The countdown is hidden while any blocking state is set or while an
 * item keyed [dayId] or [otherDayId] is in view.
 */
class DraftStateResolver(
    private val state: LazyListState,
    private val canEdit: Boolean,
    private val isLoading: Boolean,
    private val planner: CanvasDetailViewModel,
    private val placeId: String,
    private val stop: XpRbStop?,
    private val tripMode: PreviewMode,
    private val dayId: String,
    private val otherDayId: String,
    private val draftState: MutableState<Boolean>,
    private val isTrips: MutableState<Boolean>,
    private val dialogState: MutableState<*>,
    private val pendingShare: MutableState<PlaceShareReference?>,
    private val pendingInvite: MutableState<Boolean>,
    private val overlay: MutableState<*>,
    private val splitPending: MutableState<Boolean>,
    private val tripCreate: MutableState<Boolean>,
    private val refreshing: MutableIntState,
) : () -> Triple<TimerState, Pair<Int, Int>, Int> {
    /**
     * Reads the current layout on every call, so each result reflects the list as it is at that
     * moment.
     */
    override fun invoke(): Triple<TimerState, Pair<Int, Int>, Int> {
        val model = state.layoutInfo
        // An item keyed dayId counts only while it overlaps the viewport. An item keyed otherDayId
        // counts once its bottom edge is past the viewport start.
        val dayHasConflict = model.visibleItemsInfo.any { d ->
            d.key == dayId && (d.offset + d.size) > model.viewportStartOffset && d.offset < model.viewportEndOffset
        } || model.visibleItemsInfo.any { d -> d.key == otherDayId && (d.offset + d.size) > model.viewportStartOffset }
        // Every blocking condition must be clear, and the place must be selected, for the
        // countdown to show at all.
        val draftPrompt = draftState.value && canEdit &&
            !isLoading && !isTrips.value && planner.selectedDay()?.dayId == placeId &&
            planner.currentPane() == WorkspaceTab.ARRANGE &&
            planner.currentMapTarget() == null && dialogState.value == null && pendingShare.value == null &&
            !pendingInvite.value && stop == null && overlay.value == null &&
            planner.tripCreateSource.value == null && !splitPending.value && tripMode != PreviewMode.FULL &&
            !dayHasConflict
        val countdown = when {
            !draftPrompt -> TimerState.HIDDEN
            // Creating a trip or scrolling pauses the countdown as HOLD instead of hiding it.
            tripCreate.value || state.isScrollInProgress -> TimerState.HOLD
            else -> TimerState.COUNTING
        }
        // For example, (3, 120) means item 3 is first visible, scrolled 120 px past its top.
        val draftRange = state.firstVisibleItemIndex to state.firstVisibleItemScrollOffset
        val draftsRemaining = refreshing.intValue
        return Triple(countdown, draftRange, draftsRemaining)
    }
}
