/*
 * Draws the collaboration owner's controls in the members pane: a column of invite actions
 * followed by the join-request list, and a dropdown on each other member for changing their role
 * or removing them. Every action button is disabled while the view model reports an action in
 * progress. Coroutine work runs in a scope remembered by the composable, and role names come from
 * string resources through roleLabel.
 */
package collab

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import app.R
import app.collab.ActionButtonLambda
import app.collab.CollabJoinRequestList
import app.collab.CollabViewModel
import app.collab.CreateInvitePosterLabel
import app.collab.EnableStateCoroutine
import app.collab.MemberActionHandler
import app.collab.MoreActionsLabel
import app.ledger.ui2.renderAvatarWithName
import app.jalvenor.BooleanSetterAction
import com.ixtanor.core.shared.MemberRole
import com.ixtanor.core.shared.XpCollab
import com.ixtanor.core.shared.XpCollabMember
import kotlinx.coroutines.launch

/** The owner's part of the members pane: the invite link and its poster, then the join requests. */
@Composable
fun CollabActionsSection(viewModel: CollabViewModel, collab: XpCollab, actions: () -> Unit, topBar: () -> Unit) {
    // Cancelled when the section leaves composition, so an invite or poster request still running
    // then is cancelled with it.
    val scope = rememberCoroutineScope()
    // Starts as null rather than false, a third state apart from shown and hidden; only
    // EnableStateCoroutine receives it.
    val posterShown = remember { mutableStateOf<Boolean?>(null) }
    Column {
        TextButton(
            onClick = { scope.launch { viewModel.createInvite() } },
            modifier = Modifier.testTag("collab.invite.create"),
            enabled = !viewModel.isActionInProgress(),
        ) { ActionButtonLambda(viewModel, 1)(this) }
        // Shown only once the view model holds an invite with a non-null URL; otherwise nothing is
        // drawn in its place.
        viewModel.getInvite()?.url?.let { Text(it, Modifier.testTag("collab.invite.url")) }
        // The share action is the caller's actions callback, passed through unchanged.
        TextButton(
            onClick = actions,
            modifier = Modifier.testTag("collab.invite.wechat"),
            enabled = !viewModel.isActionInProgress(),
        ) { Text(stringResource(R.string.collab_invite_wechat)) }
        TextButton(
            onClick = { scope.launch { EnableStateCoroutine(viewModel, posterShown)() } },
            modifier = Modifier.testTag("collab.invite.poster"),
            enabled = !viewModel.isActionInProgress(),
        ) { CreateInvitePosterLabel() }
        CollabJoinRequestList(viewModel, collab)
    }
}

@Composable
fun MemberAvatar(avatar: String?, nickname: String?, tag: String) = renderAvatarWithName(avatar, nickname, tag, 40)

/**
 * OWNER, EDITOR and PARTICIPANT each map to a role string, with EDITOR using the admin label; NONE
 * gives an empty string.
 */
@Composable
fun roleLabel(role: MemberRole): String = when (role) {
    MemberRole.OWNER -> stringResource(R.string.collab_role_owner)
    MemberRole.EDITOR -> stringResource(R.string.collab_role_admin)
    MemberRole.PARTICIPANT -> stringResource(R.string.collab_role_collaborator)
    MemberRole.NONE -> ""
}

fun isBusy(busy: MutableState<Boolean>): Boolean = busy.value

/** The owner's menu on another member: make editor, make participant, remove. */
@Composable
fun renderMemberMenu(viewModel: CollabViewModel, member: XpCollabMember, onExpandedChange: (Boolean) -> Unit) {
    // Rows the viewer may not manage get no menu: the viewer's own row, the owner's row, or every
    // row when canManageCollab is false. Returning before the remember calls means no menu state
    // is created for those rows.
    if (!viewModel.canManageCollab() || member.isMe || member.memberRole == MemberRole.OWNER) return
    val scope = rememberCoroutineScope()
    // Whether the dropdown is expanded; DropdownMenu reads it, and it is handed to each action
    // built below.
    val open = remember { mutableStateOf(false) }
    Box {
        IconButton(
            onClick = BooleanSetterAction(onExpandedChange, open, 0),
            modifier = Modifier.testTag("collab.member.menu." + member.userId),
            enabled = !viewModel.isActionInProgress(),
        ) { MoreActionsLabel() }
        DropdownMenu(expanded = open.value, onDismissRequest = BooleanSetterAction(onExpandedChange, open, 1)) {
            // The editor item is labelled with the admin string. Kinds 0 and 1 of
            // MemberActionHandler serve the editor and participant items, while removal uses the
            // overload that takes no kind.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.collab_role_admin)) },
                onClick = MemberActionHandler(scope, open, viewModel, member, 0),
                modifier = Modifier.testTag("collab.member.editor." + member.userId),
            )
            DropdownMenuItem(
                text = { Text(stringResource(R.string.collab_role_collaborator)) },
                onClick = MemberActionHandler(scope, open, viewModel, member, 1),
                modifier = Modifier.testTag("collab.member.participant." + member.userId),
            )
            DropdownMenuItem(
                text = { Text(stringResource(R.string.collab_member_remove)) },
                onClick = MemberActionHandler(scope, viewModel, member, open),
                modifier = Modifier.testTag("collab.member.remove." + member.userId),
            )
        }
    }
}
