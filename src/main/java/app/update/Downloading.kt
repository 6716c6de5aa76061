package app.update

/** A download of [version] is in progress. */
data class Downloading(
    val version: WebsiteVersion,
    val bytesDownloaded: Long,
    val totalBytes: Long,
) : UpdateState
