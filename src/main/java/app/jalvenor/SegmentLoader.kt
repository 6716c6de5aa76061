/*
 * Turns the draft-state inputs of one segment into a snapshot flow and feeds each emission to
 * CountdownJob, passing the job it returns into the next call so an earlier scroll can be
 * cancelled. collectLatest cancels a countdown still in progress when new inputs arrive, while
 * scroll jobs launched in the caller's scope live on. The progress bar is reset to zero however
 * collection ends.
 */
package app.jalvenor

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.PlaceShareReference
import androidx.compose.runtime.snapshotFlow
import com.ixtanor.core.shared.XpRbSegment
import com.ixtanor.core.shared.XpRbStop
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest

/**
 * Watches the countdown inputs of one Jalvenor segment and runs its countdown for each new snapshot.
 * The progress is cleared once watching ends.
 */
suspend fun CoroutineScope.SegmentLoader(
    segment: XpRbSegment?,
    progress: MutableFloatState,
    segmentId: String,
    scrollState: LazyListState,
    isFirst: Boolean,
    isLast: Boolean,
    tripContext: CanvasDetailViewModel,
    key: String,
    stop: XpRbStop?,
    stopsState: PreviewMode,
    title: String,
    hasLoadedStops: MutableState<Boolean>,
    load: MutableState<Boolean>,
    refreshing: MutableState<Pair<NavPoint?, NavPoint>?>,
    error: MutableState<PlaceShareReference?>,
    selectedStop: MutableState<Boolean>,
    visible: MutableState<Pair<String, Boolean>?>,
    deadline: MutableState<Boolean>,
    timerState: MutableState<Boolean>,
    scrollRequest: MutableIntState,
    segmentOrder: State<List<String>>,
) {
    // A missing segment or key returns before the try, so progress is not reset.
    val segmentKey = segment?.segmentKey ?: return
    // Segment id and key are joined, so "s1" and "k2" give "s1k2"; this joined id is what gets
    // looked up in segmentOrder.
    val id = segmentId + segmentKey

    // Kept between emissions so each call can cancel the previous job.
    var countdownJob: Job? = null
    try {
        snapshotFlow(
            DraftStateResolver(
                scrollState,
                isFirst,
                isLast,
                tripContext,
                key,
                stop,
                stopsState,
                id,
                title,
                hasLoadedStops,
                load,
                refreshing,
                error,
                selectedStop,
                visible,
                deadline,
                timerState,
                scrollRequest,
            ),
        ).collectLatest { inputs ->
            countdownJob = CountdownJob(
                inputs,
                tripContext,
                countdownJob,
                progress,
                id,
                timerState,
                hasLoadedStops,
                refreshing,
                segmentOrder,
                scrollState,
                load,
            )
        }
    } finally {
        // Also runs on cancellation, clearing the bar when the calling scope is cancelled.
        progress.floatValue = 0f
    }
}
