/*
 * Runs ExpenseSaveTask as a resumable step and calls ExpenseDoneCallback only when the task's
 * result is true. invoke never reuses this object: create builds a fresh instance with label 0 and
 * runs it, ignoring the value passed in.
 */
package app.expense.ui

/**
 * Runs the save task and calls the done callback when it reports success.
 */
class ExpenseSaveCoroutine(
    @JvmField val monetaryRowVariations: ExpenseSaveTask,
    @JvmField val capture: ExpenseDoneCallback,
    completion: q3.d_2,
) : s3.i_2(2, completion), z3.e_2 {
    @JvmField
    var label: Int = 0

    override fun create(value: Any?, completion: q3.d_2): q3.d_2 {
        return ExpenseSaveCoroutine(monetaryRowVariations, capture, completion)
    }

    override fun invoke(o: Any?, o1: Any?): Any? {
        return (create(o as I3.B_2, o1 as q3.d_2) as ExpenseSaveCoroutine).invokeSuspend(Unit)
    }

    override fun invokeSuspend(o: Any?): Any? {
        var result = o
        val suspended = r3.a_2.COROUTINE_SUSPENDED
        val label = this.label
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            a1.d_2.D(result)
        } else {
            a1.d_2.D(result)
            this.label = 1
            result = monetaryRowVariations.invoke(this)
            if (result === suspended) {
                return suspended
            }
        }
        // The result must be a Boolean, whether it comes straight back from the task or is passed
        // in on a resume with label 1. Any other value fails this cast.
        if (result as Boolean) {
            capture.invoke()
        }
        return Unit
    }
}
