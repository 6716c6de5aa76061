/*
 * Runs SubmitTask as a resumable step. The first run calls the task and, if it did not suspend,
 * uses its Boolean result at once. A later run with label 1 takes the passed value as that result.
 * A true result calls SubmitDoneCallback; false only ends the step.
 */
package app.expense.ui

/**
 * Runs the submit task and calls the done callback when it reports success.
 */
class ExpenseCheckCoroutine(
    @JvmField val settings: SubmitTask,
    @JvmField val invitesFlow: SubmitDoneCallback,
    completion: q3.d_2,
) : s3.i_2(2, completion), z3.e_2 {
    @JvmField
    var label: Int = 0

    override fun create(value: Any?, completion: q3.d_2): q3.d_2 {
        return ExpenseCheckCoroutine(settings, invitesFlow, completion)
    }

    override fun invoke(o: Any?, o1: Any?): Any? {
        return (create(o as I3.B_2, o1 as q3.d_2) as ExpenseCheckCoroutine).invokeSuspend(Unit)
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
            // label is set before the task runs, so a resume after suspension skips the call
            // instead of submitting twice.
            this.label = 1
            result = settings.invoke(this)
            if (result === suspended) {
                return suspended
            }
        }
        if (result as Boolean) {
            invitesFlow.invoke()
        }
        return Unit
    }
}
