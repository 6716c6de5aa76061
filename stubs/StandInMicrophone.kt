package stubs

import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.util.ReflectionHelpers

/**
 * Stands in for the device's microphone and audio encoder behind android.media.MediaRecorder (a
 * Robolectric shadow over Robolectric's own, registered in src/test/resources/robolectric.properties).
 * From start to stop it hears a steady tone; stop writes what it heard to the recorder's output file
 * as a WAV file (16 kHz, 16-bit mono PCM), as long as the recording lasted on the device's clock. When
 * a maximum duration is set, reaching it reports MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to the
 * info listener, as a device does, and the file holds no more than that duration.
 */
@Implements(MediaRecorder::class)
class StandInMicrophone : ShadowMediaRecorder() {
    @RealObject
    private lateinit var recorder: MediaRecorder

    private val main = Handler(Looper.getMainLooper())
    private var startedAt = 0L
    private val limitReached = Runnable {
        infoListener?.onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0)
    }

    @Implementation
    public override fun start() {
        super.start()
        startedAt = SystemClock.uptimeMillis()
        if (maxDuration > 0) main.postDelayed(limitReached, maxDuration.toLong())
    }

    @Implementation
    public override fun stop() {
        super.stop()
        main.removeCallbacks(limitReached)
        val millis = (SystemClock.uptimeMillis() - startedAt).let { if (maxDuration > 0) minOf(it, maxDuration.toLong()) else it }
        val output = outputPath?.let(::File) ?: ReflectionHelpers.getField<File?>(recorder, "mFile") ?: return
        RandomAccessFile(output, "rw").use { it.setLength(0); it.write(wav(millis)) }
    }

    @Implementation
    public override fun release() {
        main.removeCallbacks(limitReached)
        super.release()
    }

    private fun wav(millis: Long): ByteArray {
        val samples = (millis * RATE / 1000).toInt()
        val data = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        data.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
        data.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(RATE).putInt(RATE * 2).putShort(2).putShort(16)
        data.put("data".toByteArray()).putInt(samples * 2)
        // A 440 Hz tone at a quarter of full scale.
        for (i in 0 until samples) {
            data.putShort((8192 * Math.sin(2 * Math.PI * 440 * i / RATE)).toInt().toShort())
        }
        return data.array()
    }

    private companion object {
        const val RATE = 16_000
    }
}
