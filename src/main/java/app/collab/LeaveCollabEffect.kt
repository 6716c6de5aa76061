/*
 * Removes the current user from the collab, and only on success clears state and then calls
 * onDone.
 */
package app.collab

import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.XpCollabAction

internal suspend fun leaveCollabEffect(model: CollabViewModel, onDone: () -> Unit, state: MutableState<Boolean>) {
    if (model.launchAction(XpCollabAction.removeMember(model.getCollab()?.myUserId ?: ""))) {
        state.value = false
        onDone()
    }
}
