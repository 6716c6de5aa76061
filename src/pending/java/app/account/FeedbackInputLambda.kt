/*
 * Creates text-change handlers for the feedback message and contact fields. Each ignores input
 * while a submission is in progress or finished; otherwise it stores the value and then calls
 * state.reset().
 */
package app.account

object FeedbackInputLambda {
    fun invoke(state: FeedbackState): (String) -> Unit {
        return { message ->
            if (!state.getIsSubmitting() && !state.getIsSubmitted()) {
                state.getMessage().setValue(H3.l_2.B0(3964, message))
                state.reset()
            }
        }
    }

    fun contactInput(state: FeedbackState): (String) -> Unit {
        return { contact ->
            if (!state.getIsSubmitting() && !state.getIsSubmitted()) {
                state.getContact().setValue(contact)
                state.reset()
            }
        }
    }
}
