package app.expense.ui

/**
 * Hands the captured JPEG bytes to the expense form model in a coroutine.
 */
class JpegUploadCoroutine(
    @JvmField val repository: ExpenseFormModel,
    @JvmField val bytes: ByteArray,
    completion: q3.d_2,
) : s3.i_2(2, completion), z3.e_2 {
    @JvmField
    var label: Int = 0

    override fun create(value: Any?, completion: q3.d_2): q3.d_2 {
        return JpegUploadCoroutine(repository, bytes, completion)
    }

    override fun invoke(o: Any?, o1: Any?): Any? {
        return (create(o as I3.B_2, o1 as q3.d_2) as JpegUploadCoroutine).invokeSuspend(Unit)
    }

    /**
     * Label 0 hands over the bytes, and label 1 is the resume after that call suspended.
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
            this.label = 1
            // The bytes are always sent as image/jpeg, whatever they hold.
            if (repository.processImageBytes(bytes, "image/jpeg", this) === suspended) {
                return suspended
            }
        }
        return Unit
    }
}
