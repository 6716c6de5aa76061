/*
 * Tests UpdateDownloader's cleanup of update files and its bookkeeping in the "website_updates"
 * preferences under Robolectric. The downloader gets the app context, the platform
 * DownloadManager, those preferences and a trailing function that returns 41L. recordDownloadOf
 * seeds the stored-download keys directly, and the tests then check whether the downloader read or
 * cleared them.
 */
package app.update

import android.app.DownloadManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateDownloaderTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * This is the same preferences file the downloader is given, so the tests can seed and read
     * its keys directly.
     */
    private val prefs = context.getSharedPreferences("website_updates", Context.MODE_PRIVATE)
    private val downloader = UpdateDownloader(
        context,
        context.getSystemService(DownloadManager::class.java)!!,
        prefs,
    ) { 41L }

    /**
     * Creates files/updates/<name> with the text "apk", creating the folder first if it is
     * missing.
     */
    private fun update(name: String) = File(context.filesDir, "updates/$name").apply {
        parentFile!!.mkdirs()
        writeText("apk")
    }

    /**
     * For code 41 this stores download id 7, name "1.41" and file name "website-update-41.apk";
     * commit() writes synchronously, so the downloader sees the values at once.
     */
    private fun recordDownloadOf(code: Long) {
        prefs.edit().putLong("download_id", 7L).putLong("candidate_version_code", code)
            .putString("candidate_version_name", "1.$code").putString("candidate_release_notes", "")
            .putString("download_filename", "website-update-$code.apk").commit()
    }

    @Test
    fun cleanupDropsUpdatesNoNewerThanTheInstalledVersion() {
        val older = update("website-update-40.apk")
        // The ".part" copy of version 41 counts as version 41 too.
        val same = update("website-update-41.apk.part")
        val newer = update("website-update-42.apk")
        val other = update("notes.txt")
        recordDownloadOf(41L)

        // With 41 installed, versions 40 and 41 are removed and 42 is kept: a version equal to the
        // installed one is not newer.
        downloader.cleanupOldUpdates(41L)

        assertFalse(older.exists())
        assertFalse(same.exists())
        assertTrue(newer.exists())
        // Names outside the website-update pattern are kept.
        assertTrue(other.exists())
        // The stored download was for the installed version, so its record is gone too.
        assertEquals(0L, prefs.getLong("candidate_version_code", 0L))
    }

    @Test
    fun lastPromptedVersionOnlyRises() {
        recordDownloadOf(5L)
        // The last prompted version is 7, above the stored download's version 5.
        prefs.edit().putLong("last_automatic_prompted_version_code", 7L).commit()

        // Version 5 has a stored download, so this returns true, yet 7 stays because 5 is lower.
        assertTrue(downloader.markCompletionShown(5L))
        assertEquals(7L, prefs.getLong("last_automatic_prompted_version_code", 0L))
        // A version with no stored download is not marked.
        assertFalse(downloader.markCompletionShown(6L))
    }
}
