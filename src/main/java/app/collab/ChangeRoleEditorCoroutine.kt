/*
 * Builds a change-role action that sets the given member to EDITOR and hands it to the view
 * model's launchAction; a null userId is sent as an empty string.
 */
package app.collab

import com.ixtanor.core.shared.MemberRole
import com.ixtanor.core.shared.XpCollabAction
import com.ixtanor.core.shared.XpCollabMember
import kotlinx.coroutines.CoroutineScope

class ChangeRoleEditorCoroutine(
    private val viewModel: CollabViewModel,
    private val member: XpCollabMember,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        val userId = member.userId
        val action = XpCollabAction.changeRole(userId ?: "", MemberRole.EDITOR)
        viewModel.launchAction(action)
    }
}
