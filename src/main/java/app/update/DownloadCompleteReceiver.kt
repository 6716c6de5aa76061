/*
 * Forwards download-complete broadcasts to the downloader's retryUpdate inside the given coroutine
 * scope and ignores every other action.
 */
package app.update

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Passes the id of each download the system reports as complete to the [downloader].
 */
class DownloadCompleteReceiver(
    private val scope: CoroutineScope,
    private val downloader: ExpenseViewModel,
) : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        if (intent.action != DownloadManager.ACTION_DOWNLOAD_COMPLETE) return
        // A missing id extra yields -1, which is still passed on.
        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        // onReceive does not wait for retryUpdate to finish.
        scope.launch { downloader.retryUpdate(downloadId) }
    }
}
