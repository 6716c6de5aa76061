package app.expense.ui

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Hands the captured JPEG bytes to the expense form model in a coroutine.
 */
class JpegUploadCoroutine(
    @JvmField val repository: ExpenseDraftModel,
    @JvmField val bytes: ByteArray,
    completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The bytes are always sent as image/jpeg, whatever they hold.
        repository.recognizeDraft(bytes, "image/jpeg")
    }
}
