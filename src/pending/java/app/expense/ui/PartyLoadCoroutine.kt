/*
 * Calls PartyFormModel.reload as a resumable step and ends with Unit. Unlike the save and submit
 * steps, it ignores whatever reload returns unless that value is the suspended marker.
 */
package app.expense.ui

/**
 * Reloads the party form state in a coroutine.
 */
class PartyLoadCoroutine(
    @JvmField val partyModel: PartyFormModel,
    completion: q3.d_2,
) : s3.i_2(2, completion), z3.e_2 {
    @JvmField
    var label: Int = 0

    override fun create(value: Any?, completion: q3.d_2): q3.d_2 {
        return PartyLoadCoroutine(partyModel, completion)
    }

    override fun invoke(o: Any?, o1: Any?): Any? {
        return (create(o as I3.B_2, o1 as q3.d_2) as PartyLoadCoroutine).invokeSuspend(Unit)
    }

    override fun invokeSuspend(o: Any?): Any? {
        val suspended = r3.a_2.COROUTINE_SUSPENDED
        val label = this.label
        if (label != 0) {
            // Only labels 0 and 1 are valid: 0 starts the reload, 1 means it already ran, and any
            // other value throws.
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            a1.d_2.D(o)
        } else {
            a1.d_2.D(o)
            this.label = 1
            if (partyModel.reload(this) === suspended) {
                return suspended
            }
        }
        return Unit
    }
}
