/*
 * Stops the recorder held in the shared reference and returns the recorded file's bytes. A stored
 * recorder error, a missing recorder or output file, or an out-of-range size throws instead. The
 * recorder is released in every case, including when the reference is null-checked first.
 */
package app.jalvenor

import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

class StopRecordingJob(
    private val recorderRef: Ref.ObjectRef<VoiceRecorder?>,
) : suspend (CoroutineScope) -> ByteArray {
    override suspend fun invoke(scope: CoroutineScope): ByteArray {
        val recorder = recorderRef.element!!
        val bytes: ByteArray = try {
            val err = recorder.error
            // A stored recorder error is rethrown before stop is attempted; finally still releases
            // the recorder.
            if (err != null) throw err
            val mr = recorder.recorder
                ?: throw IllegalStateException("Required value was null.")
            mr.stop()
            val out = recorder.outputFile
                ?: throw IllegalStateException("Required value was null.")
            val length = out.length()
            // 录音文件不能为空，且不超过 7 MiB
            check(1L <= length && length < 7340033L)
            out.readBytes()
        } finally {
            recorder.releaseRecorder()
        }
        return bytes
    }
}
