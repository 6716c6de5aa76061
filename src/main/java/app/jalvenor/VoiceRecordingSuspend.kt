package app.jalvenor

import android.media.MediaRecorder
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableJob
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
internal suspend fun VoiceRecorderController.voiceRecordingSuspend(requestId: Long, scope: Job) {
    // A Ref lets the finally block release the recorder; it stays null if the session ends before
    // the factory runs.
    val recorder = Ref.ObjectRef<VoiceRecorder?>()
    // Switched once the WAV exists, so the catch block reports which stage failed.
    var failureState = RecordingError.RECORDING_FAILED
    try {
        val granted = requestPermission()
        // A newer request may start during any suspension; the superseded session then stops
        // quietly.
        if (requestId != nextRequestId) return
        if (!granted) {
            onError(RecordingError.PERMISSION_DENIED)
            return
        }
        recorder.element = recorderFactory()
        withContext(ioDispatcher) { recordingOperation(recorder, scope) }
        if (requestId != nextRequestId) return
        stateFlow.value = RecognitionState.RECORDING
        // A timeout yields null rather than throwing, so the 60-second cap still leads to stop and
        // transcribe.
        withTimeoutOrNull(60000L) { scope.join() }
        if (requestId != nextRequestId) return
        stateFlow.value = RecognitionState.RECOGNIZING
        val wav = withContext(ioDispatcher, StopRecordingJob(recorder))
        failureState = RecordingError.TRANSCRIPTION_FAILED
        val transcript = coreClient
            .voiceTranscribe(wav)
        if (requestId == nextRequestId) {
            if (transcript.isBlank()) {
                onError(RecordingError.EMPTY_TRANSCRIPT)
            } else {
                onTranscript(transcript)
            }
        }
    } catch (e: CancellationException) {
        // Cancellation is passed on unchanged; the recorder is still released below.
        throw e
    } catch (e: Exception) {
        if (requestId == nextRequestId) onError(failureState)
    } finally {
        releaseRecorder(recorder)
        // Only the current request resets shared fields, so a superseded session never clears a
        // newer one's state.
        if (requestId == nextRequestId) {
            stateFlow.value = RecognitionState.IDLE
            recordingSession = null
            recordingJob = null
        }
    }
}

private suspend fun VoiceRecorderController.releaseRecorder(recorder: Ref.ObjectRef<VoiceRecorder?>) {
    // Runs NonCancellable on the IO dispatcher so the recorder is still released when the session was cancelled.
    withContext(NonCancellable + ioDispatcher, ReleaseRecorderJob(recorder))
}

/**
 * Starts [recorder] on a new MediaRecorder writing to a file of the app's cache: the microphone,
 * at most 60 seconds. Reaching the limit, or a recorder error, ends [session] so the recording
 * stops and is transcribed (an error fails at stop).
 */
private fun recordingOperation(recorder: Ref.ObjectRef<VoiceRecorder?>, scope: Job) {
    val session = scope as CompletableJob
    val holder = recorder.element!!
    val output = File.createTempFile("voice-", ".wav", holder.appContext.cacheDir)
    holder.outputFile = output
    val mediaRecorder = holder.recorderFactory(holder.appContext)
    holder.recorder = mediaRecorder
    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT)
    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT)
    mediaRecorder.setMaxDuration(60_000)
    mediaRecorder.setOutputFile(output)
    mediaRecorder.setOnInfoListener(RecordingInfoListener { session.complete() })
    mediaRecorder.setOnErrorListener(RecorderErrorListener(holder) { session.complete() })
    mediaRecorder.prepare()
    mediaRecorder.start()
}
