package app.bridge

import android.content.Context
import android.net.Uri

/** Reads the bytes behind a picked image's content (or file) Uri; null when it can't be opened. */
class ActionBridge(private val context: Context) {
    operator fun invoke(uri: Uri): ByteArray? =
        context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
}
