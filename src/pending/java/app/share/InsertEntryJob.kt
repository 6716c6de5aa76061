/*
 * Sends the key, MIME type, method and bytes to the runtime's service, but only after the
 * cancellation and generation checks pass.
 */
package app.share

import app.ui.TripScreens
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun CacheStats.insertEntryJob(
    generation: Long,
    key: String,
    mimeType: String,
    method: String,
    bytes: ByteArray
): Media_RequestsJVM {
    coroutineContext.ensureActive()
    // Read once so that the generation check and the send use the same runtime instance.
    val runtime = runtime
    runtime.checkGeneration(generation)
    return runtime.service.sendMessage(
        generation,
        TripScreens(key, mimeType, method, bytes, kind = 1)
    )
}
