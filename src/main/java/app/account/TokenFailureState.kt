package app.account

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.CoroutineScope

/**
 * Reads a picked image for the avatar import: its bytes and MIME type (JPEG when the provider
 * names none), or null when the image can't be opened or read.
 */
class TokenFailureState(
    private val context: Context,
    private val uri: Uri,
) : suspend (CoroutineScope) -> Pair<ByteArray, String>? {
    override suspend fun invoke(scope: CoroutineScope): Pair<ByteArray, String>? {
        val resolver = context.contentResolver
        val bytes = runCatching { resolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull() ?: return null
        return bytes to (resolver.getType(uri) ?: "image/jpeg")
    }
}
