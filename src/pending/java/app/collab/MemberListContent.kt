/*
 * A composable lambda that renders a member's menu through renderMemberMenu. It takes the stored
 * changed value, sets its lowest bit, runs the result through updateChangedFlags and passes that
 * as the flags.
 */
package app.collab

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import collab.renderMemberMenu
import com.ixtanor.core.shared.XpCollabMember

class MemberListContent(
    private val viewModel: CollabViewModel,
    private val member: XpCollabMember,
    private val content: (Boolean) -> Unit,
    private val changed: Int,
    private val kind: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changedFlags: Int) {
        val flags = updateChangedFlags(changed or 1)
        renderMemberMenu(viewModel, member, content, composer, flags)
    }
}
