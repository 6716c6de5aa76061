/*
 * Groups stateless helpers for the account web view: trip summaries and cards, JSON string reads,
 * no-store responses for intercepted requests, token and identifier checks, URI origin checks,
 * geometry and progress math, and image shrinking. No state is shared, so calls can come in any
 * order. NavigationGuard relies on parseUriOrNull and isSameOrigin here for its origin checks.
 */
package account.session

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.webkit.WebResourceResponse
import androidx.compose.ui.geometry.Rect
import app.zalvera.Card
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.URI
import kotlin.math.ceil
import kotlin.math.max

internal object WebUtils {

    fun formatRouteSummary(
        route: JsonArray?,
        days: List<Int>,
        lines: JsonArray,
        formatter: (JsonElement) -> String,
    ): String {
        val routeText = route!!.joinToString(" \u2192 ") { formatter(it) }
        // Short trips list every line, longer ones collapse to a day range.
        val dayText = if (days.size <= 4) {
            lines.joinToString("\n") { formatter(it) }
        } else {
            "D" + days.first() + "\u2013D" + days.last()
        }
        // Dropping blank parts keeps an empty route or day text from leaving a stray newline.
        return listOf(routeText, dayText)
            .filter { !it.isBlank() }
            .joinToString("\n")
    }

    fun readTrimmedString(obj: JsonObject?, key: String): String? {
        // A missing key falls back to its trimmed form. Only string primitives count, and a value
        // that is empty after trimming yields null.
        val element = obj?.get(key) ?: obj?.get(key.trim())
        return element
            ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
            ?.asString
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
    }

    fun notFoundResponse(): WebResourceResponse =
        WebResourceResponse(
            "text/plain",
            "UTF-8",
            404,
            "Not Found",
            mapOf("Cache-Control" to "no-store", "X-Content-Type-Options" to "nosniff"),
            ByteArrayInputStream(ByteArray(0)),
        )

    fun okResponse(mimeType: String, stream: InputStream): WebResourceResponse =
        WebResourceResponse(
            mimeType,
            if (mimeType.startsWith("text/")) "UTF-8" else null,
            200,
            "OK",
            mapOf("Cache-Control" to "no-store", "X-Content-Type-Options" to "nosniff"),
            stream,
        )

    fun isTokenValue(value: Any?): Boolean = value is String && isPrintableToken(value)

    // 1..128 visible ASCII characters, no whitespace.
    fun isPrintableToken(value: String): Boolean {
        if (value.length !in 1..128) return false
        return value.all { it in '!'..'~' }
    }

    // 1..128 characters of letters, digits, '_' or '-'.
    fun isSafeIdentifier(value: String): Boolean {
        if (value.length !in 1..128) return false
        return value.all {
            it in 'A'..'Z' || it in 'a'..'z' || it in '0'..'9' || it == '_' || it == '-'
        }
    }

    fun parseUriOrNull(value: String): URI? = runCatching { URI(value) }.getOrNull()

    fun effectivePort(uri: URI): Int =
        when {
            uri.port >= 0 -> uri.port
            uri.scheme.equals("https", ignoreCase = true) -> 443
            else -> 80
        }

    /**
     * A missing port takes the scheme default, so an https URI without a port matches one with
     * port 443. User info on the other URI always refuses the match.
     */
    fun isSameOrigin(base: URI, other: URI): Boolean =
        base.scheme.equals(other.scheme, ignoreCase = true) &&
            base.host != null &&
            base.host.equals(other.host, ignoreCase = true) &&
            effectivePort(base) == effectivePort(other) &&
            other.userInfo == null

    /**
     * For example, value 150 between 100 and 200 gives 0.5. Values outside the range clamp to 0 or
     * 1.
     */
    fun progressFraction(value: Long, start: Long, end: Long): Float =
        ((value - start).toFloat() / (end - start)).coerceIn(0f, 1f)

    fun isFiniteNonEmpty(rect: Rect): Boolean =
        rect.width > 0f &&
            rect.height > 0f &&
            rect.left.isFinite() &&
            rect.top.isFinite() &&
            rect.right.isFinite() &&
            rect.bottom.isFinite()

    // Splits the days into at most four cards, each titled after its first day.
    fun buildCards(
        days: List<Int>,
        titles: LinkedHashMap<Int, String>,
        notes: Map<Int, String>,
    ): ArrayList<Card> {
        // The chunk size is the day count divided by four and rounded up. Ten days give chunks of
        // 3, 3, 3 and 1, and five days give three cards of 2, 2 and 1.
        val chunks = days.chunked(ceil(days.size / 4.0).toInt())
        return chunks.mapTo(ArrayList(chunks.size)) { chunk ->
            val day = chunk.first()
            // The first day of every chunk must have a title, since getValue throws otherwise.
            // Titles and notes are cut to 550 characters.
            Card(chunk, titles.getValue(day).take(550), false, notes[day]?.take(550))
        }
    }

    // Re-encodes an image as JPEG with its longest side limited to 1600 px.
    fun downscaleJpeg(bytes: ByteArray): ByteArray? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // This pass only fills in the dimensions, so the full image is not loaded just to pick a
        // sample size.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        val width = bounds.outWidth
        val height = bounds.outHeight
        if (width <= 0 || height <= 0) return null

        // For a 4000 by 3000 image, 4000 / 1600 + 1 gives 3, so the decoder subsamples before any
        // exact scaling.
        val sampleSize = max(width, height) / 1600 + 1
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize.coerceAtLeast(1) }
        val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options) ?: return null

        val longest = max(decoded.width, decoded.height)
        // The decoder may round the sample size to a power of two and leave the image above 1600.
        // For example, a 2000-wide result is then scaled by 0.8 to 1600.
        val scaled = if (longest > 1600) {
            val scale = 1600.toFloat() / longest
            Bitmap.createScaledBitmap(
                decoded,
                (decoded.width * scale).toInt(),
                (decoded.height * scale).toInt(),
                true,
            )
        } else {
            decoded
        }
        val out = ByteArrayOutputStream()
        scaled.compress(Bitmap.CompressFormat.JPEG, 80, out)
        // Without scaling, both names refer to one bitmap, so it is recycled only once.
        if (scaled !== decoded) {
            scaled.recycle()
        }
        decoded.recycle()
        return out.toByteArray()
    }
}
