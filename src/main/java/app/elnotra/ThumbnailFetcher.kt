package app.elnotra

import coil.ImageLoader
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.request.Options
import kotlinx.coroutines.ensureActive
import okio.buffer
import java.io.IOException
import kotlin.coroutines.coroutineContext

/**
 * Loads a city thumbnail. A disk-cache entry is reused while the timestamp stored with it is at
 * most seven days old; otherwise the image is downloaded again and written back to the cache.
 */
internal class ThumbnailFetcher(
    private val key: ElnoTraRequest,
    private val options: Options,
    private val loader: ImageLoader,
) : Fetcher {

    override suspend fun fetch(): FetchResult? {
        val session = key.session
        // The !! makes fetch throw when runIfOpen yields null.
        session.runIfOpen { session.begin(loader) }!!
        val diskCache = loader.diskCache
        // The cache is read only when the policy allows it and a disk cache exists.
        if (options.diskCachePolicy.readEnabled && diskCache != null) {
            val snapshot = session.runIfOpen { diskCache.openSnapshot(key.buildPath()) }
            if (snapshot != null) {
                // The first file of the entry holds the time it was cached; unreadable entries count as expired.
                val cachedAt = runCatching {
                    diskCache.fileSystem.source(snapshot.metadata).buffer().use { bufferedSource ->
                        bufferedSource.readUtf8().toLong()
                    }
                }.getOrDefault(0L)
                // A timestamp of 0 means it was unreadable, so the entry is treated as expired.
                if (cachedAt > 0L) {
                    val age = System.currentTimeMillis() - cachedAt
                    // Cached thumbnails are reused for up to seven days.
                    if (age in 0L..604_800_000L) {
                        // The snapshot is closed before rethrowing so a failed read does not leave
                        // it open.
                        try {
                            val result = session.runIfOpen { key.readCached(snapshot, diskCache, options) }
                            if (result == null) snapshot.close()
                            return result
                        } catch (e: Throwable) {
                            snapshot.close()
                            throw e
                        }
                    }
                }
                // Expired or unreadable entries are closed and removed before downloading again.
                snapshot.close()
                diskCache.remove(key.buildPath())
            }
        }

        // With network reads disabled and no fresh cache entry, the request fails here.
        if (!options.networkCachePolicy.readEnabled) {
            throw IOException("City thumbnail is not cached")
        }
        val imageBytes = session.loadImageBytes(key.imageUrl, key.size, key.variant)

        // A request cancelled during the download stops before writing to the cache.
        coroutineContext.ensureActive()
        if (options.diskCachePolicy.writeEnabled && diskCache != null) {
            session.runIfOpen { key.writeCache(diskCache, imageBytes) }
        }
        return session.runIfOpen { key.decode(imageBytes, options) }
    }
}
