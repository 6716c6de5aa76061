package app.jalvenor

import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Runs one voice recording session for [requestId]. It asks for the microphone, creates and starts
 * the recorder, waits on [scope] for at most 60 seconds, then stops the recorder and transcribes the
 * audio. Each step is skipped once [requestId] is no longer the current request. The recorder is always
 * released, and the session is reset to idle when this request is still the current one.
 */
internal suspend fun SheetController.voiceRecordingSuspend(requestId: Long, scope: Job) {
    // A Ref lets the finally block release the recorder; it stays null if the session ends before
    // the factory runs.
    val recorder = Ref.ObjectRef<VoiceRecorder?>()
    // Switched once the WAV exists, so the catch block reports which stage failed.
    var failureState = VoiceRecordingState.RECORDING_FAILED
    try {
        val granted = startRecorderThenRmsForByJob()
        // A newer request may start during any suspension; the superseded session then stops
        // quietly.
        if (requestId != nextRequestId) return
        if (!granted) {
            permissionHandler(VoiceRecordingState.PERMISSION_DENIED)
            return
        }
        recorder.element = recorderFactory()
        withContext(ioDispatcher) { recordingOperation(recorder, scope) }
        if (requestId != nextRequestId) return
        stateFlow.value = VoiceRecorderPhase.RECORDING
        // A timeout yields null rather than throwing, so the 60-second cap still leads to stop and
        // transcribe.
        withTimeoutOrNull(60000L) { awaitRecordingWindow(scope) }
        if (requestId != nextRequestId) return
        stateFlow.value = VoiceRecorderPhase.RECOGNIZING
        val wav = withContext(ioDispatcher) {
            stopRecorderThenWavForByJob(recorder)
        }
        failureState = VoiceRecordingState.TRANSCRIPTION_FAILED
        val transcript = coreClient
            .voiceTranscribe(wav)
        if (requestId == nextRequestId) {
            if (transcript.isBlank()) {
                permissionHandler(VoiceRecordingState.EMPTY_TRANSCRIPT)
            } else {
                buildLocationPreviewCache(transcript)
            }
        }
    } catch (e: CancellationException) {
        // Cancellation is passed on unchanged; the recorder is still released below.
        throw e
    } catch (e: Exception) {
        if (requestId == nextRequestId) permissionHandler(failureState)
    } finally {
        releaseRecorder(recorder)
        // Only the current request resets shared fields, so a superseded session never clears a
        // newer one's state.
        if (requestId == nextRequestId) {
            stateFlow.value = VoiceRecorderPhase.IDLE
            recordingSession = null
            recordingJob = null
        }
    }
}

private suspend fun SheetController.releaseRecorder(recorder: Ref.ObjectRef<VoiceRecorder?>) {
    // Runs NonCancellable on the IO dispatcher so the recorder is still released when the session was cancelled.
    withContext(NonCancellable + ioDispatcher) { ReleaseRecorderJob(recorder) }
}
