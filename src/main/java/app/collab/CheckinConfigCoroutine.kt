/*
 * Sends the check-in settings to the view model and calls onSuccess only when the action reports
 * success.
 */
package app.collab

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.XpCollabAction

class CheckinConfigCoroutine(val viewModel: CollabViewModel, val onSuccess: () -> Unit, val enabled: MutableState<Boolean?>, val index: MutableIntState) {

    suspend operator fun invoke() {
        // A null enabled value counts as disabled. A null or non-Boolean result fails the cast.
        val success = viewModel.launchAction(
            XpCollabAction.checkinConfig(
                enabled.value == true,
                index.intValue,
            ),
        ) as Boolean
        if (success) onSuccess()
    }
}
