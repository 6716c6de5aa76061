/*
 * Holds a MediaRecorder, its output file and the last recorder error, and releaseRecorder tears
 * all three down.
 */
package app.jalvenor

import android.content.Context
import android.media.MediaRecorder
import java.io.File

class VoiceRecorder(context: Context) {
    val recorderFactory = RecorderDefaults.factory
    val appContext: Context = context.applicationContext
    var recorder: MediaRecorder? = null
    var outputFile: File? = null
    @Volatile
    var error: IllegalStateException? = null

    fun releaseRecorder() {
        try { recorder?.release() }
        finally {
            // Runs in finally, so the fields clear and the file is removed even if release throws;
            // a failed delete throws IllegalStateException.
            recorder = null; error = null
            val file = outputFile; outputFile = null
            if (file != null && file.exists()) if (!file.delete()) throw IllegalStateException("Check failed.")
        }
    }
}
