package stubs

import android.app.DownloadManager
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import org.robolectric.util.ReflectionHelpers

/**
 * Stands in for Android's DownloadManager service, which Robolectric's own shadow only records.
 * A Robolectric shadow, registered for every run and test in src/test/resources/robolectric.properties.
 * Each enqueued request is fetched on a background thread into its destination file; its status
 * goes from pending to successful (or failed), and the app is then sent ACTION_DOWNLOAD_COMPLETE
 * with the download's id, as the system does. Ids start at 1, as the system's do; remove also
 * deletes the downloaded file.
 */
@Implements(DownloadManager::class)
class ShadowDownloads {
    private class Download(val uri: Uri, val file: File?) {
        @Volatile var status = DownloadManager.STATUS_PENDING
        @Volatile var bytes = 0L
        @Volatile var total = -1L
    }

    companion object {
        private val downloads = ConcurrentHashMap<Long, Download>()
        private val nextId = AtomicLong(1)

        @Resetter
        @JvmStatic
        fun reset() {
            downloads.clear()
            nextId.set(1)
        }

        private fun fetch(id: Long, download: Download) {
            download.status = try {
                // Request headers are not sent here, unlike DownloadManager, which sends them.
                OkHttpClient().newCall(Request.Builder().url(download.uri.toString()).build()).execute().use { response ->
                    val file = download.file
                    // A request with no destination fails here; DownloadManager would save it to
                    // its own cache instead.
                    if (!response.isSuccessful || file == null) {
                        DownloadManager.STATUS_FAILED
                    } else {
                        file.parentFile?.mkdirs()
                        response.body!!.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                        // Progress and a running status are not reported here, unlike
                        // DownloadManager.
                        download.total = file.length()
                        download.bytes = file.length()
                        DownloadManager.STATUS_SUCCESSFUL
                    }
                }
            } catch (_: IOException) {
                DownloadManager.STATUS_FAILED
            }
            val app = RuntimeEnvironment.getApplication()
            app.sendBroadcast(
                Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.packageName)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id),
            )
        }
    }

    @Implementation
    fun enqueue(request: DownloadManager.Request): Long {
        val id = nextId.getAndIncrement()
        val destination = ReflectionHelpers.getField<Uri?>(request, "mDestinationUri")
        val download = Download(ReflectionHelpers.getField(request, "mUri"), destination?.path?.let(::File))
        downloads[id] = download
        thread(isDaemon = true) { fetch(id, download) }
        return id
    }

    @Implementation
    fun query(query: DownloadManager.Query): Cursor {
        // Only the id filter is read: a status filter is ignored here, and the cursor has only
        // these five columns, unlike DownloadManager.
        val ids = ReflectionHelpers.getField<LongArray?>(query, "mIds")
        val cursor = MatrixCursor(
            arrayOf(
                DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
                DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_LOCAL_URI,
            ),
        )
        for ((id, download) in downloads.toSortedMap()) {
            if (ids == null || id in ids) {
                cursor.addRow(arrayOf<Any?>(id, download.status, download.total, download.bytes, download.file?.let { Uri.fromFile(it).toString() }))
            }
        }
        return cursor
    }

    @Implementation
    fun remove(vararg ids: Long): Int = ids.count { id -> downloads.remove(id)?.also { it.file?.delete() } != null }
}
