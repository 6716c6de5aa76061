/*
 * Wraps an action so a call is quietly dropped while the view model reports an action in progress.
 */
package app.collab

class InvokeUnlessReadOnly(val viewModel: CollabViewModel, val action: Function0<Unit>, val kind: Int) : Function0<Unit> {

    override fun invoke() {
        if (viewModel.isActionInProgress()) return
        action.invoke()
    }
}
