package app.elnotra

import coil.decode.DataSource
import coil.decode.ImageSource
import coil.disk.DiskCache
import coil.fetch.FetchResult
import coil.fetch.SourceResult
import coil.request.Options
import okio.Buffer
import okio.buffer

/**
 * A city photo as the image loader's data: ThumbnailKeyer keys it, ThumbnailFetcher loads it through
 * its [session], and CityImageFetcher runs it inside that session. Disk-cache entries keep the time
 * they were written in their metadata and the image bytes as their data.
 */
data class ElnoTraRequest(
    val session: CityImageSession,
    val imageUrl: String,
    val size: ElnoTraKind,
    val variant: String,
) {
    /** The memory- and disk-cache key: the same photo and version share one entry across sessions. */
    fun buildPath(): String = "elnotra/${size.name.lowercase()}/$variant/$imageUrl"

    fun readCached(snapshot: DiskCache.Snapshot, diskCache: DiskCache, options: Options): FetchResult =
        SourceResult(ImageSource(snapshot.data, diskCache.fileSystem, buildPath(), snapshot), null, DataSource.DISK)

    /** Writes the time first and the bytes second; a failed write leaves no entry. */
    fun writeCache(diskCache: DiskCache, bytes: ByteArray) {
        val editor = diskCache.openEditor(buildPath()) ?: return
        try {
            diskCache.fileSystem.sink(editor.metadata).buffer().use { it.writeUtf8(System.currentTimeMillis().toString()) }
            diskCache.fileSystem.sink(editor.data).buffer().use { it.write(bytes) }
            editor.commit()
        } catch (e: Exception) {
            editor.abort()
            throw e
        }
    }

    fun decode(bytes: ByteArray, options: Options): FetchResult =
        SourceResult(ImageSource(Buffer().write(bytes), options.context), null, DataSource.NETWORK)
}
