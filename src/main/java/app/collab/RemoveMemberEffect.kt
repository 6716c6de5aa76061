package app.collab

import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.XpCollabAction
import com.ixtanor.core.shared.XpCollabMember

/**
 * The menu closes only when launchAction returns true; on failure it stays open.
 */
internal suspend fun removeMemberEffect(model: CollabViewModel, member: XpCollabMember, state: MutableState<Boolean>) {
    if (model.launchAction(XpCollabAction.removeMember(member.userId ?: ""))) {
        state.value = false
    }
}
