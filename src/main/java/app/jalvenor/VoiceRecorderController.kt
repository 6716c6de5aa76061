/*
 * Drives a single toggle through a small recognition state machine that is exposed read-only as
 * state. Each start advances nextRequestId and creates a fresh session job, and both are handed to
 * the launched recording coroutine. Completing that session ends recording. reset cancels the
 * coroutine, forgets the session, returns to IDLE and advances the id, so an earlier session
 * carries an outdated id.
 */
package app.jalvenor

import com.ixtanor.core.shared.CoreClientApi
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class VoiceRecorderController(
    private val scope: CoroutineScope,
    val coreClient: CoreClientApi,
    val requestPermission: suspend () -> Boolean,
    val recorderFactory: () -> VoiceRecorder,
    val onTranscript: (String) -> Unit,
    val onError: (RecordingError?) -> Unit,
) {
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    val stateFlow = MutableStateFlow(RecognitionState.IDLE)
    val state: StateFlow<RecognitionState> = stateFlow.asStateFlow()
    var nextRequestId = 0L
    var recordingJob: Job? = null
    var recordingSession: CompletableJob? = null

    fun reset() {
        nextRequestId += 1
        recordingJob?.cancel()
        recordingJob = null
        recordingSession = null
        stateFlow.value = RecognitionState.IDLE
    }

    fun onToggleRecording() {
        // Only IDLE starts a session and only RECORDING stops one. Taps in any other state, such
        // as while permission is being requested, are ignored.
        when (state.value) {
            RecognitionState.IDLE -> {
                nextRequestId += 1
                val requestId = nextRequestId
                val session = Job()
                recordingSession = session
                stateFlow.value = RecognitionState.REQUESTING_PERMISSION
                recordingJob = scope.launch { voiceRecordingSuspend(requestId, session) }
            }
            // Completing the session ends the running recording.
            RecognitionState.RECORDING -> recordingSession?.complete()
            else -> Unit
        }
    }
}
