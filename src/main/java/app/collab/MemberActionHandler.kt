/*
 * Handles clicks on a member's menu entries and picks the effect by kind. Kinds 0 and 1 first set
 * state to false, then launch the editor or participant role change in scope. Any other kind
 * launches removeMemberEffect and passes state along instead of clearing it. The secondary
 * constructor takes its arguments in a different order and fixes kind to 2, which is the removal
 * path.
 */
package app.collab

import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.XpCollabMember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MemberActionHandler(
    private val scope: CoroutineScope,
    private val state: MutableState<Boolean>,
    private val viewModel: CollabViewModel,
    private val member: XpCollabMember,
    private val kind: Int,
) : () -> Unit {
    constructor(
        scope: CoroutineScope,
        viewModel: CollabViewModel,
        member: XpCollabMember,
        state: MutableState<Boolean>,
    ) : this(scope, state, viewModel, member, 2)

    override fun invoke() {
        when (kind) {
            0 -> {
                state.value = false
                scope.launch { ChangeRoleEditorCoroutine(viewModel, member).invoke(this) }
            }
            1 -> {
                state.value = false
                scope.launch { ChangeRoleParticipantCoroutine(viewModel, member).invoke(this) }
            }
            else -> {
                scope.launch { removeMemberEffect(viewModel, member, state) }
            }
        }
    }
}
