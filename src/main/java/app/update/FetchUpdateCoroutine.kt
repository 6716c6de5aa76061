/*
 * Turns a finished download whose version code matches into a checked APK under filesDir/updates.
 * It reads the active download on the IO dispatcher, copies it to a .part staging file, checks the
 * staged or existing file with isValidUpdate, then renames staging into place. Any mismatch,
 * missing file, failed check or exception deletes both files and returns null.
 */
package app.update

import java.io.File
import java.io.IOException
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Copies the downloaded APK for [version] into the updates directory and checks it.
 * Returns the copied file, or null when there is none or it is not valid.
 */
internal suspend fun UpdateInstaller.fetchUpdateCoroutine(version: WebsiteVersion): File? {
    val cached = withContext(Dispatchers.IO) { downloader.findActiveDownload() }
        ?.takeIf { it.status == DownloadStatus.Downloaded && it.version.versionCode == version.versionCode }
    val cachedFile = cached?.sourceFile
    val directory = File(context.filesDir, "updates")
    val destination = File(directory, "website-update-${version.versionCode}.apk")
    val staging = File(directory, "${destination.name}.part")
    // With no usable download, leftover copies for this version are cleared.
    if (cachedFile == null || !cachedFile.isFile) {
        destination.delete()
        staging.delete()
        return null
    }
    return try {
        if (!directory.isDirectory && !directory.mkdirs()) throw IOException("Update directory unavailable")
        // A destination left by an earlier call is checked again without recopying.
        if (!destination.isFile) {
            staging.delete()
            cachedFile.inputStream().use { input -> (DownloadFactory.OPEN_FILE(staging) as OutputStream).use(input::copyTo) }
        }
        val source = if (destination.isFile) destination else staging
        if (!isValidUpdate(source, version)) {
            destination.delete()
            staging.delete()
            // A failed check also makes the downloader drop that download.
            downloader.discardDownload(version.versionCode)
            return null
        }
        // Only a fresh staged copy is renamed, so it reaches its final name only after passing the
        // check.
        if (source == staging && !staging.renameTo(destination)) throw IOException("Update copy unavailable")
        destination
    } catch (_: IOException) {
        staging.delete()
        destination.delete()
        null
    } catch (_: RuntimeException) {
        staging.delete()
        destination.delete()
        null
    }
}
