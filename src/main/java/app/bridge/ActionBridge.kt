package app.bridge

import android.content.Context
import android.net.Uri
import java.io.FileNotFoundException

/** Reads the bytes behind a picked image's content (or file) Uri; null when it can't be opened. */
class ActionBridge(private val context: Context) {
    operator fun invoke(uri: Uri): ByteArray? = try {
        context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
    } catch (e: FileNotFoundException) { null } catch (e: SecurityException) { null }
}
