package app.jalvenor

import android.content.Context
import android.media.MediaRecorder
import android.os.Build

/** How a [VoiceRecorder] makes its MediaRecorder: bound to the context from Android 12 on. */
internal object RecorderDefaults {
    val factory: (Context) -> MediaRecorder = { context ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else MediaRecorder()
    }
}
