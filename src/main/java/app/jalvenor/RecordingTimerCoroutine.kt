/*
 * Runs as a coroutine body that adds one to a shared counter once per second.
 */
package app.jalvenor

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import kotlinx.coroutines.delay

/** Counts recording seconds while recording, for at most 60 seconds. */
class RecordingTimerCoroutine(
    private val recordingState: State<RecognitionState>,
    private val timer: MutableIntState,
) {
    suspend fun invoke() {
        // The state is checked only on entry, so the loop then runs all 60 steps and leaves the
        // timer 60 above its start.
        if (recordingState.value != RecognitionState.RECORDING) return
        repeat(60) {
            delay(1_000)
            timer.intValue = timer.intValue + 1
        }
    }
}
