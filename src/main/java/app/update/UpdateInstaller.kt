/*
 * Checks a downloaded update APK and builds the intent that installs it. resolveUpdateFile
 * serializes on a mutex, looks only in the internal updates directory, and throws unless
 * isValidUpdate accepts the archive. That check needs the same package, the exact expected version
 * code, a code above the installed one, and matching signing certificates. createInstallIntent
 * grants read access to a FileProvider URI for a file it has confirmed sits directly in that
 * directory.
 */
package app.update

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.SigningInfo
import androidx.core.content.FileProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File
import java.util.regex.Pattern

class UpdateInstaller(internal val context: Context, internal val downloader: UpdateDownloader) {
    private val mutex = Mutex()

    /**
     * check throws IllegalStateException with the given message when the archive fails validation.
     */
    suspend fun resolveUpdateFile(version: WebsiteVersion): File = mutex.withLock {
        withContext(Dispatchers.IO) {
            val file = File(context.filesDir, "updates/website-update-${version.versionCode}.apk")
            check(isValidUpdate(file, version)) { "invalid downloaded update" }
            file
        }
    }

    fun createInstallIntent(file: File): Intent {
        val updatesDir = File(context.filesDir, "updates").canonicalFile
        // Canonical paths resolve symbolic links and "..", so a name inside updates that points
        // elsewhere fails this require with IllegalArgumentException.
        require(file.isFile && file.canonicalFile.parentFile == updatesDir && Pattern.compile("website-update-[1-9][0-9]*\\.apk").matcher(file.name).matches())
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        return Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    /**
     * Any lookup or parsing failure yields false rather than an exception; an archive with the
     * same version code as the installed app is rejected.
     */
    internal fun isValidUpdate(file: File, version: WebsiteVersion): Boolean = try {
        val packageManager = context.packageManager
        val installed = packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
        val archive = packageManager.getPackageArchiveInfo(file.absolutePath, PackageManager.GET_SIGNING_CERTIFICATES)
        archive != null && archive.packageName == context.packageName &&
            archive.longVersionCode == version.versionCode &&
            archive.longVersionCode > installed.longVersionCode &&
            signaturesMatch(installed.signingInfo, archive.signingInfo)
    } catch (_: PackageManager.NameNotFoundException) {
        false
    } catch (_: RuntimeException) {
        false
    }

    companion object {
        /**
         * For example, with a single signer, installed history [A] matches an archive history of
         * [A, B] but not [B]; with multiple signers, the two sets must be equal in any order.
         */
        private fun signaturesMatch(installed: SigningInfo?, archive: SigningInfo?): Boolean {
            if (installed == null || archive == null || installed.hasMultipleSigners() != archive.hasMultipleSigners()) return false
            val multiple = installed.hasMultipleSigners()
            val installedHashes = signatureHashes(installed, multiple)
            val archiveHashes = signatureHashes(archive, multiple)
            // An empty signer list on either side is a rejection, not a vacuous match.
            if (installedHashes.isEmpty() || archiveHashes.isEmpty()) return false
            // Without multiple signers the installed certificate lineage must open the archive's lineage
            return if (multiple) installedHashes.toSet() == archiveHashes.toSet()
            else archiveHashes.size >= installedHashes.size && archiveHashes.take(installedHashes.size) == installedHashes
        }

        /**
         * Bytes are copied into lists so that equality compares certificate contents rather than
         * array identity.
         */
        private fun signatureHashes(info: SigningInfo, multiple: Boolean): List<List<Byte>> {
            val signatures = if (multiple) info.apkContentsSigners else info.signingCertificateHistory
            return signatures?.map { it.toByteArray().toList() }.orEmpty()
        }
    }
}
