/*
 * Suspending command object that cancels one reminder by its id through the view model's cancel
 * routine.
 */
package app.reminder

import com.ixtanor.core.shared.XpReminderItem
import kotlinx.coroutines.CoroutineScope

class CancelReminderTask(
    private val viewModel: ReminderViewModel,
    private val reminderItem: XpReminderItem,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.cancelReminder(reminderItem.id)
    }
}
