/*
 * Coil interceptor for ElnoTraRequest data; any other data goes straight down the chain. It begins
 * the request's session with the provided loader, proceeds, and rejects a result that finishes
 * after the session closed. It removes the disk-cache entry of a failed request and releases the
 * session once it has closed.
 */
package app.elnotra

import coil.ImageLoader
import coil.intercept.Interceptor
import coil.request.ErrorResult
import coil.request.ImageResult
import java.util.concurrent.CancellationException

/** Runs city photo requests inside their image session and drops the disk-cache entry of a failed request. */
class CityImageFetcher(private val loaderProvider: () -> ImageLoader?) : Interceptor {
    override suspend fun intercept(input: Interceptor.Chain): ImageResult {
        val target = input.request
        val key = target.data as? ElnoTraRequest
            ?: return input.proceed(target)
        val loader = loaderProvider()!!
        val session = key.session
        session.runIfOpen { session.begin(loader) }!!

        return try {
            val result = input.proceed(input.request)
            // The open check runs under the session lock, so a result that lands after close
            // becomes a CancellationException instead of being returned.
            synchronized(session.lock) {
                if (!session.isOpen) {
                    throw CancellationException("City image session closed")
                }
            }
            if (result is ErrorResult) {
                val diskCache = loader.diskCache
                diskCache?.remove(key.buildPath())
            }
            result
        } finally {
            if (!session.isOpen) {
                session.release(loader)
            }
        }
    }
}
