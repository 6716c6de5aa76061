package imaging

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream

/** Makes a picked or captured photo small enough to upload for receipt recognition. */
object ImageCompression {
    private const val MAX_SIDE = 1600
    private const val MAX_BYTES = 1_000_000

    /**
     * A JPEG within [MAX_SIDE] pixels and [MAX_BYTES] goes as it is; anything else is scaled down by
     * a power of two until it fits and written as a JPEG. Bytes that are no image give null.
     */
    @JvmStatic
    fun compressImage(bytes: ByteArray): ByteArray? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        val isJpeg = bytes.size > 2 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte()
        if (isJpeg && maxOf(bounds.outWidth, bounds.outHeight) <= MAX_SIDE && bytes.size <= MAX_BYTES) return bytes
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return null
        return ByteArrayOutputStream().use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)
            bitmap.recycle()
            out.toByteArray()
        }
    }
}
