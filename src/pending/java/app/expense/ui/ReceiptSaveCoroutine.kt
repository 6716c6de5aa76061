package app.expense.ui

import java.io.File

/**
 * Processes the selected receipt file in a coroutine.
 */
class ReceiptSaveCoroutine(
    @JvmField val monetaryRowVariations: ReceiptImageLoader,
    @JvmField val ocr: Boolean,
    @JvmField val bill: File,
    completion: q3.d_2,
) : s3.i_2(2, completion), z3.e_2 {
    @JvmField
    var label: Int = 0

    /**
     * The receiver value is ignored, and the new instance copies ocr and bill from this one.
     */
    override fun create(value: Any?, completion: q3.d_2): q3.d_2 {
        val ocr = this.ocr
        val bill = this.bill
        return ReceiptSaveCoroutine(monetaryRowVariations, ocr, bill, completion)
    }

    override fun invoke(o: Any?, o1: Any?): Any? {
        return (create(o as I3.B_2, o1 as q3.d_2) as ReceiptSaveCoroutine).invokeSuspend(Unit)
    }

    /**
     * Label 0 starts processing the file, and label 1 is the resume after it suspended. Any other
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
            // The label is set before the call so a suspension resumes past it.
            this.label = 1
            val ocr = this.ocr
            val bill = this.bill
            if (monetaryRowVariations.processImageFile(ocr, bill, this) === suspended) {
                return suspended
            }
        }
        return Unit
    }
}
