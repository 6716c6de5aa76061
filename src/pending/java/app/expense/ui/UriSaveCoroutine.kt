package app.expense.ui

import android.net.Uri

/**
 * Loads a receipt image from a content URI in a coroutine.
 */
class UriSaveCoroutine(
    @JvmField val monetaryRowVariations: ReceiptImageLoader,
    @JvmField val uri: Uri,
    completion: q3.d_2,
) : s3.i_2(2, completion), z3.e_2 {
    @JvmField
    var label: Int = 0

    override fun create(value: Any?, completion: q3.d_2): q3.d_2 {
        return UriSaveCoroutine(monetaryRowVariations, uri, completion)
    }

    override fun invoke(o: Any?, o1: Any?): Any? {
        return (create(o as I3.B_2, o1 as q3.d_2) as UriSaveCoroutine).invokeSuspend(Unit)
    }

    /**
     * Label 0 starts loading from the URI, and label 1 is the resume after it suspended. Any other
     * label throws.
     */
    override fun invokeSuspend(o: Any?): Any? {
        val suspended = r3.a_2.COROUTINE_SUSPENDED
        val label = this.label
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            a1.d_2.D(o)
        } else {
            a1.d_2.D(o)
            // The label is set before loadFromUri so a suspension resumes into the end branch.
            this.label = 1
            if (monetaryRowVariations.loadFromUri(uri, this) === suspended) {
                return suspended
            }
        }
        return Unit
    }
}
