/*
 * Turns one handler call's outcome into UI state; the saving flag is reset on every path,
 * including failure and cancellation.
 */
package app.jalvenor

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext

/**
 * Await the canvas write and update UI state after cancellation checks.
 */
internal suspend fun saveCanvasContinuation(
    repository: MemoSaveHandler,
    request: String,
    onSaved: () -> Unit,
    errorMessage: MutableState<Int?>,
    refreshRequired: MutableState<Boolean>,
    saving: MutableState<Boolean>
) {
    try {
        val result = repository(request)
        // A cancelled caller stops here, before a late result can change UI state.
        coroutineContext.ensureActive()
        when (result) {
            SaveResult.SAVED -> onSaved()
            SaveResult.FAILED -> errorMessage.value = R.string.save_failed
            SaveResult.REFRESH_REQUIRED -> refreshRequired.value = true
            else -> Unit
        }
    } catch (exception: CancellationException) {
        // Rethrown so cancellation is not reported as a save failure.
        throw exception
    } catch (_: Exception) {
        // Any other exception shows the same message as FAILED.
        errorMessage.value = R.string.save_failed
    } finally {
        saving.value = false
    }
}
