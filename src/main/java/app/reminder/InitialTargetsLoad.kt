/*
 * Suspending command that starts the view model's one-time load of reservation targets.
 */
package app.reminder

import kotlinx.coroutines.CoroutineScope

class InitialTargetsLoad(
    private val viewModel: ReminderViewModel,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.loadTargets()
    }
}
