/*
 * Runs in a coroutine and passes the ocr flag and the possibly null file to the loader's
 * processImageFile, returning when that suspend call returns.
 */
package app.expense.ui

import java.io.File
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Processes the selected receipt file in a coroutine.
 */
class ReceiptSaveCoroutine(
    @JvmField val monetaryRowVariations: ReceiptImageLoader,
    @JvmField val ocr: Boolean,
    @JvmField val bill: File?,
    completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val ocr = this.ocr
        val bill = this.bill
        monetaryRowVariations.processImageFile(ocr, bill)
    }
}
