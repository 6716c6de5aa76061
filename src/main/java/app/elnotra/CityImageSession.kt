package app.elnotra

import coil.ImageLoader
import coil.memory.MemoryCache
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The city photos of one signed-in session (account and generation). Its requests load through
 * the core while it is open; once closed they end as cancelled, and each loader that served them
 * drops the photos from its memory cache when its last request finishes.
 */
class CityImageSession(
    private val client: CoreClientApi,
    private val holder: CityImageSessionHolder,
) {
    val lock = Any()

    @Volatile
    var isOpen = true
        private set

    private val loaders = HashSet<ImageLoader>()

    /** Runs [block] under the lock while the session is open; null once it is closed. */
    fun <T> runIfOpen(block: () -> T): T? = synchronized(lock) { if (isOpen) block() else null }

    fun begin(loader: ImageLoader) {
        loaders += loader
    }

    fun release(loader: ImageLoader) {
        if (!synchronized(lock) { loaders.remove(loader) }) return
        val cache = loader.memoryCache ?: return
        cache.keys.filter { it.key.startsWith("elnotra/") }.forEach { key: MemoryCache.Key -> cache.remove(key) }
    }

    fun close() {
        synchronized(lock) { isOpen = false }
    }

    /** A photo that needs a signed-in session asks the screen model to load the session again. */
    suspend fun loadImageBytes(url: String, size: ElnoTraKind, variant: String): ByteArray = try {
        when (size) {
            ElnoTraKind.THUMB -> client.readElnoTraThumbnail(url, variant)
            ElnoTraKind.LARGE -> client.readElnoTraLarge(url, variant)
        }
    } catch (e: CoreException) {
        if (e.category == CoreErrorCategory.AUTH_NEEDS_LOGIN) {
            holder.onLoginRequired?.let { withContext(Dispatchers.Main) { it() } }
        }
        throw e
    }
}
