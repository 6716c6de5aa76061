/*
 * Function object that starts view model work in its stored scope without waiting: each call
 * launches a new coroutine and discards its job.
 */
package app.reminder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LoadTargetsLauncher(
    private val scope: CoroutineScope,
    private val viewModel: ReminderViewModel,
    private val kind: Int,
) : () -> Unit {
    override operator fun invoke() {
        // 0：加载预约目标；其他：订阅开售提醒
        when (kind) {
            0 -> scope.launch { viewModel.loadTargets() }
            else -> scope.launch { viewModel.subscribeAppReminder() }
        }
    }
}
