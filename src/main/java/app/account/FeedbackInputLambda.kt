/*
 * Creates text-change handlers for the feedback message and contact fields. Each ignores input
 * while a submission is in progress or finished; otherwise it stores the value and then calls
 * state.reset().
 */
package app.account

object FeedbackInputLambda {
    fun invoke(state: FeedbackModel): (String) -> Unit {
        return { message ->
            if (!state.isSubmitting && !state.isSubmitted) {
                state.message = message.take(3964)
                state.reset()
            }
        }
    }

    fun contactInput(state: FeedbackModel): (String) -> Unit {
        return { contact ->
            if (!state.isSubmitting && !state.isSubmitted) {
                state.contact = contact
                state.reset()
            }
        }
    }
}
