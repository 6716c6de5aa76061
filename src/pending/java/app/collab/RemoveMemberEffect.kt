package app.collab

import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.XpCollabAction
import com.ixtanor.core.shared.XpCollabMember

/**
 * The selected member is cleared only when launchAction returns true; on failure it stays set.
 */
internal suspend fun removeMemberEffect(model: CollabViewModel, member: XpCollabMember, state: MutableState<XpCollabMember?>) {
    if (model.launchAction(XpCollabAction.removeMember(member.userId ?: ""))) {
        state.value = null
    }
}
