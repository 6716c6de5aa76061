/*
 * Caches article assets on disk under keys scoped to one root path, and loads them on demand.
 * loadAsset shares one background load per disk key: it reads the disk entry, or fetches the asset
 * and writes it back, with at most three such loads running at once. Two retained sets decide what
 * may load: the committed reading's assets and the listed items' covers. commitReading,
 * refreshCovers and removeSource replace these sets and cancel in-flight loads whose key dropped
 * out. Each disk step re-checks retention, so a load retired partway ends in
 * CancellationException, and after shutdown every load is refused.
 */
package app.elnotra

import app.zalvera.ReadJalvenorArticleAction
import coil.disk.DiskCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import okio.buffer
import okio.use

import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpArticleAssetBytes
import com.ixtanor.core.shared.XpArticleListItem
import com.ixtanor.core.shared.XpArticleReading
import com.ixtanor.core.shared.XpArticleSource

import java.security.MessageDigest
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.CancellationException

internal class ArticleAssetCache(
    private val diskCache: DiskCache?,
    rootPath: String,
    private val enabled: () -> Boolean,
    private val fetchAsset: ReadJalvenorArticleAction,
) {
    /**
     * Guards inFlight, active, both retained sets and every continuation's waiters count.
     */
    val lock = Any()

    /// Disk keys are namespaced by a SHA-256 hex digest of the root path.
    private val keyPrefix =
        (
            "jalvenor-article/" +
                MessageDigest.getInstance("SHA-256")
                    .digest(("4:prod" + rootPath.length + ":" + rootPath).toByteArray())
                    .joinToString("") { "%02x".format(it) } +
                "/"
        )
    /**
     * SupervisorJob keeps one failed load from cancelling sibling loads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Keyed by disk key; an entry is removed only when its last waiter leaves, or all at once by
     * shutdown.
     */
    private val inFlight = LinkedHashMap<String, ProfileContinuation>()
    private val limiter = Semaphore(3)
    /**
     * Set false by shutdown and never set back.
     */
    private var active = true
    private var pinnedKeys = emptySet<ArticleResource>()
    private val coverKeys = LinkedHashSet<ArticleResource>()

    fun isRetained(resource: ArticleResource): Boolean {
        // enabled() is evaluated on every check, so switching it off fails current loads at their
        // next checkpoint.
        return active && enabled() && (resource in pinnedKeys || resource in coverKeys)
    }

    /// Cancels in-flight loads whose key is no longer retained.
    private fun evictStale() {
        // Compares disk keys, not resources, so a load survives while any retained resource maps
        // to its key.
        val retained = pinnedKeys.plus(coverKeys).map(::keyFor).toSet()
        inFlight.filterKeys { it !in retained }.values.forEach { it.deferred.cancel() }
    }

    fun shutdown() {
        synchronized(lock) {
            active = false
            pinnedKeys = emptySet()
            coverKeys.clear()
            scope.cancel()
            inFlight.clear()
        }
    }

    /// Retains the assets of the given reading in place of the previous reading's assets.
    fun commitReading(reading: XpArticleReading?) {
        synchronized(lock) {
            // A null reading clears the pinned set.
            pinnedKeys = reading?.let { r -> r.assetIds.map { ArticleResource(false, r.source.copy(), r.revision, it) }.toSet() }
                .orEmpty()
            evictStale()
        }
    }

    fun refreshCovers(items: List<XpArticleListItem>) {
        synchronized(lock) {
            coverKeys.clear()
            // Unavailable items, items whose articleStatus is 2 or 3, and items without a cover
            // add nothing.
            items.filter { !it.unavailable && it.articleStatus !in 2..3 }.forEach { item ->
                item.cover?.let { cover ->
                    coverKeys += ArticleResource(true, item.source.copy(), cover.revision, cover.assetId)
                }
            }
            evictStale()
        }
    }

    private fun <T> runIfActive(resource: ArticleResource, block: () -> T): T = synchronized(lock) {
        // Requires this exact resource, unlike runIfKeyRetained.
        if (!isRetained(resource)) throw CancellationException("Article resource retired")
        block()
    }

    /// Like runIfActive, but passes while any retained resource shares the disk key.
    private fun <T> runIfKeyRetained(resource: ArticleResource, block: () -> T): T = synchronized(lock) {
        val key = keyFor(resource)
        // keyFor ignores the resource's first flag, so a cover and a pinned asset with equal
        // source, revision and assetId share one entry; either one keeps it usable.
        if (!(active && enabled() && pinnedKeys.plus(coverKeys).any { keyFor(it) == key })) {
            throw CancellationException("Article resource retired")
        }
        block()
    }

    /// Reads a cached asset; returns null when there is no entry or its stored mime type is unusable.
    private fun readAsset(resource: ArticleResource): XpArticleAssetBytes? {
        val cache = diskCache ?: return null
        // The snapshot is opened under the lock, so no retirement can slip between the check and
        // the open.
        val snapshot = runIfKeyRetained(resource) { cache.openSnapshot(keyFor(resource)) } ?: return null
        snapshot.use {
            val mime = runCatching {
                cache.fileSystem.source(snapshot.metadata).buffer().use { source -> source.readUtf8() }
            }.getOrNull()
            // Missing, unreadable or malformed metadata counts as a miss, so the asset is fetched
            // and written again.
            if (mime == null || !MIME_TYPE.matches(mime)) return null
            val bytes = cache.fileSystem.source(snapshot.data).buffer().use { source -> source.readByteArray() }
            return runIfKeyRetained(resource) { XpArticleAssetBytes().also { it.assetId = resource.assetId; it.mime = mime; it.bytes = bytes } }
        }
    }

    /// Stores the bytes and mime type of an asset; the entry is aborted on any failure.
    private fun writeAsset(resource: ArticleResource, asset: XpArticleAssetBytes) {
        val cache = diskCache ?: return
        val editor = runIfKeyRetained(resource) { cache.openEditor(keyFor(resource)) }
            ?: throw CoreException(CoreErrorCategory.STORAGE)
        try {
            cache.fileSystem.sink(editor.data).buffer().use { sink -> sink.write(asset.bytes) }
            cache.fileSystem.sink(editor.metadata).buffer().use { sink -> sink.writeUtf8(asset.mime) }
            // Commits only while still retained; otherwise the CancellationException below aborts
            // the entry.
            runIfKeyRetained(resource) { editor.commit() }
        } catch (error: CancellationException) {
            editor.abort()
            throw error
        } catch (error: Exception) {
            editor.abort()
            throw CoreException(CoreErrorCategory.STORAGE)
        }
    }

    /// Coalesces concurrent loads of the same asset into one shared load.
    suspend fun loadAsset(resource: ArticleResource, allowFetch: Boolean): XpArticleAssetBytes {
        val key = keyFor(resource)
        val current = runIfActive(resource) {
            // Two callers with one key: the first creates the continuation (waiters 1), the second
            // joins it (waiters 2).
            inFlight.getOrPut(key) {
                ProfileContinuation(
                    scope.async {
                        // The permit covers the disk read as well as the fetch and write, so cache
                        // hits also count toward the limit of three.
                        limiter.withPermit {
                            readAsset(resource)
                                ?: fetchAsset(resource.source, resource.revision, resource.assetId)
                                    .also { writeAsset(resource, it) }
                        }
                    },
                    0,
                )
            }.also { it.waiters++ }
        }
        // The result is re-checked after await, so a caller retired meanwhile gets
        // CancellationException despite the bytes. In finally, the last waiter to leave removes
        // and cancels the load, but only if the map still holds this same continuation.
        return try {
            val bytes = current.deferred.await()
            runIfActive(resource) { bytes }
        }
        finally { synchronized(lock) { current.waiters -= 1; if (current.waiters == 0 && inFlight[key] === current) { inFlight.remove(key); current.deferred.cancel() } } }
    }

    /// Stops retaining every asset that belongs to the given source.
    fun removeSource(source: XpArticleSource) {
        synchronized(lock) {
            pinnedKeys = pinnedKeys.filterNot { it.source == source }.toSet()
            coverKeys.removeAll { it.source == source }
            evictStale()
        }
    }

    /**
     * Source kind "web", id "42", revision 3 and asset "a1" give keyPrefix + "web/42/3/a1".
     */
    private fun keyFor(resource: ArticleResource): String {
        val sourcePart =
            (
                "${resource.source.kind}/${resource.source.id}"
            )
        val part = (
                "$sourcePart/${resource.revision}/${resource.assetId}"
            )
        return keyPrefix + part
    }

    private companion object {
        /**
         * matches() needs the whole string to be one slash with letters, digits, '.', '+' or '-'
         * on each side, as in "image/png".
         */
        val MIME_TYPE = Regex("[A-Za-z0-9.+-]+/[A-Za-z0-9.+-]+")
    }
}
