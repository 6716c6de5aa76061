/*
 * Turns a MediaRecorder error into an IllegalStateException stored on the VoiceRecorder, then runs
 * the failure callback; the what and extra codes are ignored.
 */
package app.jalvenor

import android.media.MediaRecorder

internal class RecorderErrorListener(private val recorderHolder: VoiceRecorder, private val onFailure: () -> Unit) : MediaRecorder.OnErrorListener {
    override fun onError(recorder: MediaRecorder?, what: Int, extra: Int) {
        val holder = recorderHolder; val callback = onFailure
        // The error is stored before the callback runs, so the callback can already read
        // holder.error.
        holder.error = IllegalStateException("MediaRecorder failed")
        callback.invoke()
    }
}
