/*
 * Tracks a single APK update download, keeping its DownloadManager id, candidate version and file
 * name in SharedPreferences and turning DownloadManager rows into DownloadSnapshot values.
 * loadRecord rebuilds the stored record and yields null for any incomplete or inconsistent entry.
 * queryStatus turns that record into a status, and removeDownload cancels the download, deletes
 * its files and clears the keys. Methods that read and then change the record hold the companion
 * lock, which every instance shares. The suspend entry points run their work on Dispatchers.IO.
 */
package app.update

import android.app.DownloadManager
import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class UpdateDownloader(@JvmField val context: Context, dm: DownloadManager, preferences: SharedPreferences, settings: () -> Any?) {
    @JvmField val manager = dm
    @JvmField val prefs = preferences

    /** The installed version code: a version not above it is not downloaded. */
    @JvmField val clock = settings

    /**
     * Looks up the DownloadManager row for the record's id. A missing cursor, an empty cursor, an
     * unknown status or a thrown RuntimeException all give RetryableFailure, with 0 bytes and a
     * total of -1.
     */
    fun queryStatus(record: DownloadRecord): DownloadSnapshot {
        fun retryable(version: WebsiteVersion) =
            DownloadSnapshot(version, DownloadStatus.RetryableFailure, null, 0L, -1L)
        return try {
            manager.query(DownloadManager.Query().setFilterById(record.id))?.use { cursor ->
                if (!cursor.moveToFirst()) return@use retryable(record.version)
                val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                // The file is null when external storage is unavailable, so a successful status
                // then still reports a retryable failure.
                val file = context.getExternalFilesDir(null)?.let { File(it, "updates/${record.filename}") }
                when (status) {
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        // A successful status counts only if the file exists and is non-empty; a
                        // zero-length file is treated as a failed download.
                        if (file?.isFile == true && file.length() > 0L) {
                            DownloadSnapshot(record.version, DownloadStatus.Downloaded, file, 0L, -1L)
                        } else retryable(record.version)
                    }
                    // Pending, running and paused rows all report Downloading; the bytes so far
                    // are clamped to at least 0, and the total is passed on as reported.
                    DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_PAUSED -> {
                        val total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                        DownloadSnapshot(
                            record.version, DownloadStatus.Downloading, null,
                            cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)).coerceAtLeast(0L),
                            total
                        )
                    }
                    else -> retryable(record.version)
                }
            } ?: retryable(record.version)
        } catch (_: RuntimeException) {
            retryable(record.version)
        }
    }

    /** The stored download's status, or null when none is recorded. */
    suspend fun findActiveDownload(): DownloadSnapshot? =
        withContext(Dispatchers.IO) { FindActiveDownloadContinuation(this@UpdateDownloader, null).invoke(this, null) as DownloadSnapshot? }

    /** The stored download's status when [downloadId] is its id, else null. */
    suspend fun matchDownload(downloadId: Long): DownloadSnapshot? =
        withContext(Dispatchers.IO) { MatchDownloadContinuation(this@UpdateDownloader, downloadId, null).invoke(this, null) as DownloadSnapshot? }

    /** Enqueues the APK of [version] with DownloadManager, or reuses the stored download of it. */
    suspend fun startDownload(version: WebsiteVersion): DownloadSnapshot =
        withContext(Dispatchers.IO) { StartDownloadContinuation(version, this@UpdateDownloader, null).invoke(this, null) as DownloadSnapshot }

    /**
     * Returns true only when the stored record has this version code and the commit succeeds; on a
     * mismatch the && short-circuits, so nothing is written. The prompted code only rises: with 12
     * stored, a call with 15 stores 15, while with 20 stored it stays 20.
     */
    fun markCompletionShown(versionCode: Long): Boolean = synchronized(lock) {
        val record = loadRecord()
        record?.version?.versionCode == versionCode && prefs.edit()
            .putBoolean("completion_prompt_shown", true)
            .putLong("last_automatic_prompted_version_code", maxOf(versionCode, prefs.getLong("last_automatic_prompted_version_code", 0L)))
            .commit()
    }

    /**
     * Removes nothing when no record is stored or when the stored version differs, so a stale code
     * cannot delete a newer download.
     */
    fun discardDownload(versionCode: Long) = synchronized(lock) {
        val record = loadRecord()
        if (record?.version?.versionCode == versionCode) removeDownload(record)
    }

    /**
     * First drops the stored record if its version is not above the current one, then deletes
     * leftover APK and .part files in both update directories. For example, with current 42,
     * website-update-42.apk is deleted, website-update-43.apk.part is kept, and files whose names
     * do not match the pattern are left alone.
     */
    fun cleanupOldUpdates(currentVersionCode: Long) = synchronized(lock) {
        val record = loadRecord()
        if (record != null && record.version.versionCode <= currentVersionCode) removeDownload(record)
        // Only the external root can be absent; listFiles returns null for a missing directory,
        // which orEmpty turns into no files.
        val roots = listOfNotNull(File(context.filesDir, "updates"), context.getExternalFilesDir(null)?.let { File(it, "updates") })
        roots.flatMap { it.listFiles()?.toList().orEmpty() }.forEach { file ->
            val code = filenamePattern.matchEntire(file.name)?.groupValues?.get(1)?.toLongOrNull() ?: return@forEach
            if (code <= currentVersionCode) file.delete()
        }
    }

    /**
     * Returns null unless the id and code are positive, the file name equals the one derived from
     * the code, and the name and notes are present; the English notes may be null. For example,
     * code 7 requires the name website-update-7.apk.
     */
    fun loadRecord(): DownloadRecord? {
        val id = prefs.getLong("download_id", 0L)
        val code = prefs.getLong("candidate_version_code", 0L)
        val filename = prefs.getString("download_filename", null) ?: return null
        if (id <= 0L || code <= 0L || filename != "website-update-$code.apk") return null
        val version = WebsiteVersion(
            code,
            prefs.getString("candidate_version_name", null) ?: return null,
            prefs.getString("candidate_release_notes", null) ?: return null,
            prefs.getString("candidate_release_notes_en", null)
        )
        return DownloadRecord(id, version, filename, prefs.getBoolean("completion_prompt_shown", false))
    }

    fun removeDownload(record: DownloadRecord) {
        // A failure to cancel in DownloadManager is ignored, so the files and keys below are still
        // cleared.
        runCatching { manager.remove(record.id) }
        context.getExternalFilesDir(null)?.let { File(it, "updates/${record.filename}").delete() }
        File(context.filesDir, "updates/${record.filename}").delete()
        File(context.filesDir, "updates/${record.filename}.part").delete()
        // commit writes synchronously before returning. last_automatic_prompted_version_code is
        // not among the removed keys, so it survives removal.
        prefs.edit().remove("download_id").remove("candidate_version_code")
            .remove("candidate_version_name").remove("candidate_release_notes")
            .remove("candidate_release_notes_en").remove("download_filename")
            .remove("completion_prompt_shown").commit()
    }

    companion object {
        /**
         * Held in the companion, so all instances serialize on it.
         */
        @JvmField val lock = Any()
        /**
         * Captures the version code, which must not start with 0, and also accepts the .part
         * suffix.
         */
        private val filenamePattern = Regex("website-update-([1-9][0-9]*)\\.apk(?:\\.part)?")

        /** What an unusable or failed download reports. */
        @JvmStatic
        fun retryableOutcome(version: WebsiteVersion) = DownloadSnapshot(version, DownloadStatus.RetryableFailure, null, 0L, -1L)
    }
}
