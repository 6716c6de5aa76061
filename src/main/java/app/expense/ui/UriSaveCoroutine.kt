package app.expense.ui

import android.net.Uri
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Loads a receipt image from a content URI in a coroutine.
 */
class UriSaveCoroutine(
    @JvmField val monetaryRowVariations: ReceiptImageLoader,
    @JvmField val uri: Uri?,
    completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        monetaryRowVariations.loadFromUri(uri)
    }
}
