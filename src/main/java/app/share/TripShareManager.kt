/*
 * Builds and sends share messages through runtime.service(): shrunken JPEG thumbnails, link shares
 * with a cover or app-icon thumbnail, and invite links. Each public suspend method checks
 * cancellation and runtime.checkGeneration(generation) before working, and repeats those checks
 * after suspensions, so work begun under an older generation stops before anything is sent.
 * compressPhoto serves both uploadThumbnail and shareCanvasItem, isHttpsUrl gates every outgoing
 * URL, and isNonRetryable decides whether a failed cover load aborts the share or falls back to
 * the app icon.
 */
package app.share

import app.bridge.ChallengeError
import app.bridge.ConsentManager
import app.bridge.WechatAuthException
import app.elnotra.ElnoTraKind
import app.elnotra.CityImageSessionHolder
import app.wechat.ShareParams
import android.content.Context
import android.graphics.Bitmap
import androidx.core.graphics.drawable.toBitmap
import coil.Coil
import coil.network.HttpException
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpCanvasListItem
import com.ixtanor.core.shared.XpInvite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.net.URI
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException
import kotlin.coroutines.coroutineContext
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class TripShareManager(private val runtime: ConsentManager) {
    fun compressPhoto(bitmap: Bitmap): ByteArray {
        // Caps the longer side at 160 px and never enlarges: 800x400 gives scale 0.2, so 160x80,
        // while 100x50 keeps scale 1.0.
        val scale = min(1.0, 160.0 / max(bitmap.width, bitmap.height))
        // max(1, ...) stops an extreme aspect ratio from rounding a side down to zero.
        val scaled = Bitmap.createScaledBitmap(bitmap, max(1, (bitmap.width * scale).roundToInt()), max(1, (bitmap.height * scale).roundToInt()), true)
        try {
            // Qualities run from highest to lowest, and the first non-empty result of at most
            // 32768 bytes is returned, which is the best quality that fits.
            listOf(80, 60, 40, 20).forEach { quality ->
                val bytes = ByteArrayOutputStream().use { output ->
                    check(scaled.compress(Bitmap.CompressFormat.JPEG, quality, output))
                    output.toByteArray()
                }
                if (bytes.isNotEmpty() && bytes.size <= 32 * 1024) return bytes
            }
            // Reached only when even quality 20 is over the limit.
            throw LoadException()
        } finally {
            // createScaledBitmap can hand back the input bitmap itself, so only a separate copy is
            // recycled and the caller's bitmap stays usable.
            if (scaled !== bitmap) scaled.recycle()
        }
    }

    suspend fun uploadThumbnail(bitmap: Bitmap, generation: Long) = run {
        coroutineContext.ensureActive()
        runtime.checkGeneration(generation)
        // Full-size JPEG plus the small list preview.
        val (masterJpeg, listPreviewJpeg) = withContext(Dispatchers.IO) {
            val master = ByteArrayOutputStream().use { output ->
                check(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output))
                output.toByteArray()
            }
            master to compressPhoto(bitmap)
        }
        // Encoding ran on the IO dispatcher, so cancellation and the generation are checked again
        // before uploading.
        coroutineContext.ensureActive()
        runtime.checkGeneration(generation)
        // The master must be non-empty and at most 25 MiB. The preview limit repeats the one
        // compressPhoto enforces.
        if (masterJpeg.isEmpty() || masterJpeg.size > 25 * 1024 * 1024 || listPreviewJpeg.size > 32 * 1024) throw LoadException()
        runtime.service().shareImage(masterJpeg, listPreviewJpeg, generation)
    }

    suspend fun shareCanvasItem(context: Context, client: CoreClientApi, shareUrl: String, title: String, source: String, item: XpCanvasListItem?, generation: Long) = run {
        coroutineContext.ensureActive()
        withContext(Dispatchers.Main.immediate) { runtime.checkGeneration(generation) }
        if (!isHttpsUrl(shareUrl)) throw IllegalArgumentException("INVALID_SHARE_URL")
        val auth = client.authState()
        val ownerUserId = auth.userId
        // The signed-in user captured here is the owner that validate() compares later auth states
        // against, so a sign-out or account switch mid-share raises STALE_GENERATION.
        if (!auth.signedIn || ownerUserId.isNullOrBlank() || auth.generation != generation) throw WechatAuthException(ChallengeError.STALE_GENERATION)
        val request = CityImageSessionHolder()
        try {
            // Fails when the session changed while this share was suspended.
            suspend fun validate() {
                coroutineContext.ensureActive()
                runtime.checkGeneration(generation)
                val current = client.authState()
                coroutineContext.ensureActive()
                runtime.checkGeneration(generation)
                if (!current.signedIn || current.generation != generation || current.userId != ownerUserId) throw WechatAuthException(ChallengeError.STALE_GENERATION)
            }
            validate()
            val listCityThumbnail = item?.listCityThumbnail
            // The city thumbnail takes priority, then a non-blank coverUrl. With neither, no image
            // is loaded and the app icon is used.
            val imageValue: Any? = when {
                listCityThumbnail != null -> {
                    CityImageSessionHolder.update(request, client, auth)
                    // A null URL from the session holder ends the share as a cancellation.
                    request.urlFor(listCityThumbnail, ElnoTraKind.THUMB) ?: throw CancellationException("City image identity retired")
                }
                item != null -> item.coverUrl?.takeIf { it.isNotBlank() }
                else -> null
            }
            val sourceBitmap = imageValue?.let { value ->
                val loader = Coil.imageLoader(context)
                // Requests a software bitmap at about 160 px, near compressPhoto's target size.
                val imageRequest = ImageRequest.Builder(context).data(value).size(160, 160).allowHardware(false).build()
                val result = withContext(Dispatchers.Main.immediate) { loader.execute(imageRequest) }
                validate()
                when (result) {
                    is SuccessResult -> result.drawable.toBitmap()
                    is ErrorResult -> null.also { if (isNonRetryable(result.throwable)) throw result.throwable }
                }
            }
            val thumbnail = withContext(Dispatchers.IO) {
                compressPhoto(sourceBitmap ?: context.packageManager.getApplicationIcon(context.applicationInfo).toBitmap())
            }
            validate()
            withContext(Dispatchers.Main.immediate) {
                runtime.service().sendMessage(generation, ShareParams(shareUrl = shareUrl, title = title, summary = source, thumbnailBytes = thumbnail, scene = 0))
            }
        } finally {
            // Clearing in finally releases the session holder on success, failure and cancellation
            // alike.
            request.clear()
        }
    }

    suspend fun sendInvite(invite: XpInvite, generation: Long) = run {
        coroutineContext.ensureActive()
        runtime.checkGeneration(generation)
        val url = invite.url?.takeIf(::isHttpsUrl) ?: throw IllegalArgumentException("INVALID_INVITE_URL")
        // Invites carry no thumbnail bytes.
        runtime.service().sendMessage(generation, ShareParams(shareUrl = url, title = "\u9080\u8bf7\u4f60\u4e00\u8d77\u89c4\u5212\u884c\u7a0b", summary = "\u4e00\u8d77\u5b89\u6392\u884c\u7a0b\uff0c\u5f00\u542f\u7f8e\u597d\u51fa\u884c", thumbnailBytes = ByteArray(0), scene = 1))
    }

    /**
     * Walks the whole cause chain, and any link that matches makes the error non-retryable.
     */
    private fun isNonRetryable(error: Throwable): Boolean = generateSequence(error) { it.cause }.any { item ->
        val rethrow = item is CancellationException || item is SSLException || item is SecurityException || item is Error
        if (rethrow) return@any true
        // For CoreException, 401 or 403 always aborts. Otherwise only the listed transient
        // categories, or the PARSE error with status 200 and stable code INVALID_CITY_PHOTO_BYTES,
        // count as retryable. For example, TIMEOUT falls back to the icon, while any unlisted
        // category is rethrown.
        when (item) {
            is CoreException -> item.httpStatus in setOf(401, 403) || !((item.category == CoreErrorCategory.PARSE && item.httpStatus == 200 && item.stableCode == "INVALID_CITY_PHOTO_BYTES") || item.category in setOf(CoreErrorCategory.OFFLINE, CoreErrorCategory.TIMEOUT, CoreErrorCategory.SERVER_TEMPORARY, CoreErrorCategory.NOT_FOUND_OR_GONE))
            is HttpException -> item.response.code in setOf(401, 403)
            else -> false
        }
    }

    private fun isHttpsUrl(url: String): Boolean = runCatching {
        val uri = URI(url)
        // The scheme is compared case-insensitively, and a non-blank host and no user info are
        // required. A parse failure yields false through runCatching.
        uri.scheme.equals("https", true) && uri.host?.isNotBlank() == true && uri.userInfo == null
    }.getOrDefault(false)
}
