package app.ui

import android.content.Context
import coil.disk.DiskCache

/**
 * An R8-merged no-argument action; [kind] picks what it does with [target]. Kind 9 builds the
 * app-wide image loader's disk cache in the cache directory of the Context it holds.
 */
class DelegatingAction<T>(private val kind: Int, private val target: Any?) : () -> T {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): T = when (kind) {
        9 -> DiskCache.Builder().directory((target as Context).cacheDir.resolve("image_cache")).build()
        else -> throw IllegalStateException("DelegatingAction kind $kind")
    } as T
}
