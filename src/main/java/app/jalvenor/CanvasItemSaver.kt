package app.jalvenor

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import com.ixtanor.core.shared.XpCanvasListItem

/**
 * Where a trip's share link goes once made: copied to the clipboard and handed to the system
 * share sheet, with the trip's title from its list entry when the list holds it.
 */
class CanvasItemSaver(private val context: Context) {
    fun save(url: String, workspaceId: String, item: XpCanvasListItem?) {
        val title = item?.title ?: workspaceId
        val clipboard = context.getSystemService(ClipboardManager::class.java)
        clipboard?.setPrimaryClip(ClipData.newPlainText(title, url))
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, title)
            .putExtra(Intent.EXTRA_TEXT, url)
        context.startActivity(Intent.createChooser(send, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
