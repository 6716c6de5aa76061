/*
 * Suspends until the expense model's first load finishes, then passes its latest update value and
 * the lifecycle's active state to the panel state.
 */
package app.trip.ui2

import androidx.lifecycle.O_2
import app.ui.callbacks.MutableState
import app.update.ExpenseViewModel
import util.isLifecycleActive

internal suspend fun collectInitialState(
    sessionManager: ExpenseViewModel,
    callback: TripPanelState,
    lifecycleOwner: O_2,
    scope: MutableState
) {
    sessionManager.awaitInitialLoad()
    val res = sessionManager.updateSource.updates.value
    val active = isLifecycleActive(lifecycleOwner, scope)
    callback.updateState(res, active)
}
