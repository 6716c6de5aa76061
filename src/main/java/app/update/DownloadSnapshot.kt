/*
 * Holds one download's version, status, optional local file and byte progress.
 */
package app.update

import java.io.File

data class DownloadSnapshot(
    val version: WebsiteVersion,
    val status: DownloadStatus,
    val sourceFile: File?,
    val bytesDownloaded: Long,
    val totalBytes: Long,
)
