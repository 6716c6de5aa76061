/*
 * Wraps an in-memory stream so every read first checks that its resource is still live, and fails
 * with IOException once it has been retired.
 */
package app.webview

import app.elnotra.ArticleAssetCache
import app.elnotra.ArticleResource
import java.io.ByteArrayInputStream
import java.io.FilterInputStream
import java.io.IOException

internal class RetiredGuardInputStream(
    val owner: JalvenorAssetLoader,
    val expectedKey: String,
    val resource: ArticleAssetCache,
    val resourceKey: ArticleResource,
    stream: ByteArrayInputStream
) : FilterInputStream(stream) {
    override fun read(): Int {
        checkLive()
        return super.read()
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        checkLive()
        return super.read(buffer, offset, length)
    }

    fun checkLive() {
        // Live means the config key is unchanged, the view model still holds this same cache, and
        // the cache, checked under its lock, still retains the resource.
        if (owner.config.invoke() != expectedKey ||
            owner.sourceProvider.sink !== resource ||
            !synchronized(resource.lock) { resource.isRetained(resourceKey) }
        ) {
            throw IOException("Resource retired")
        }
    }
}
