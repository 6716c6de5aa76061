/*
 * Drives one segment's 15-second countdown bar from frame timestamps and, when it reaches zero,
 * starts a scroll to the segment's position in the list; callers pass the returned job back in on
 * the next call.
 */
package app.jalvenor

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val COUNTDOWN_NANOS = 15_000_000_000L

/**
 * Runs one Jalvenor segment's countdown, showing the remaining share in [countdownProgress],
 * and launches the scroll to the segment once it runs out. Returns the segment job that is current afterwards.
 */
internal suspend fun CoroutineScope.CountdownJob(
    inputs: Triple<TimerState, *, *>,
    tripContext: CanvasDetailViewModel,
    segmentJob: Job?,
    countdownProgress: MutableFloatState,
    segmentId: String,
    loading: MutableState<Boolean>,
    isVisible: MutableState<Boolean>,
    refreshing: State<Pair<*, *>?>,
    segmentOrder: State<List<String>>,
    listState: LazyListState,
    load: MutableState<Boolean>,
): Job? {
    val timerState = inputs.first
    // Cancels the running job when the segment is loading, hidden, a stop is focused or a refresh
    // is pending, but execution still goes on below.
    if (loading.value || !isVisible.value || tripContext.stopFocusState.value != null || refreshing.value != null) {
        segmentJob?.cancel()
    }

    countdownProgress.floatValue =
        if (timerState == TimerState.HIDDEN) {
            0f
        } else {
            1f
        }

    // Only COUNTING counts down; other states keep the given job.
    if (timerState != TimerState.COUNTING) {
        return segmentJob
    }

    // The deadline is anchored to a frame time; with 6,000,000,000 ns left the bar reads 0.4.
    val endsAt = withFrameNanos { it } + COUNTDOWN_NANOS
    var remaining = COUNTDOWN_NANOS
    while (remaining > 0L) {
        delay(50L)
        remaining = withFrameNanos { frameTimeNanos -> endsAt - frameTimeNanos }
        countdownProgress.floatValue = remaining.toFloat() / COUNTDOWN_NANOS
    }

    // indexOf gives -1 when the segment is no longer in the order, so no scroll starts.
    val index = segmentOrder.value.indexOf(segmentId)
    if (index >= 0) {
        return launch { RunLockedCoroutine(listState, index, load).invoke() }
    }
    return segmentJob
}
