/*
 * Renders the members panel of a collaboration screen. When loading is true it shows a title, a
 * search field, an empty-list message and one row per member with avatar, name, role and menu;
 * otherwise it shows the disclosure sheet. Below either of these, managers get the actions section
 * and non-owner members get a leave button. All UI state is a MutableState owned by the caller, so
 * the caller sees every write made here.
 */
package app.collab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import collab.CollabActionsSection
import collab.MemberAvatar
import collab.renderMemberMenu
import collab.roleLabel
import com.ixtanor.core.shared.MemberRole
import com.ixtanor.core.shared.XpCollab
import com.ixtanor.core.shared.XpCollabMember

@Composable
fun CollabMembersContent(
    members: ArrayList<XpCollabMember>,
    viewModel: CollabViewModel,
    collab: XpCollab,
    actions: () -> Unit,
    topBar: () -> Unit,
    loading: MutableState<Boolean>,
    queryText: MutableState<String>,
    expanded: MutableState<Boolean>,
    leaveVisible: MutableState<Boolean>,
) {
    if (loading.value) {
        Text(
            stringResource(2131624038),
            style = MaterialTheme.typography.titleMedium,
        )
        // Each keystroke writes straight into queryText, and the trailing icon gets the same
        // state.
        OutlinedTextField(
            value = queryText.value,
            onValueChange = { queryText.value = it },
            modifier = Modifier.fillMaxWidth().testTag("collab.members.query"),
            label = { MembersQueryLabel() },
            trailingIcon = { MembersQueryTrailingIcon(queryText) },
            singleLine = true,
        )
        // With no members the loop below draws nothing, so this text is the only content after the
        // search field.
        if (members.isEmpty()) {
            Text(
                stringResource(2131624043),
                modifier = Modifier.padding(vertical = 12.dp).testTag("collab.members.empty"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
    // This uses the same condition as the header block, so the header and the rows appear
    // together, and the else branch replaces both with the sheet.
    if (loading.value) {
        for (member in members) {
            // Each row's test tag is built from userId, and a null userId gives the suffix "null".
            // The row merges its children's semantics, so accessibility services read the avatar,
            // name and role as one item.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp)
                    .testTag("collab.member." + member.userId)
                    .semantics(mergeDescendants = true) {},
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                MemberAvatar(member.avatar, member.nickname, "collab.member.initial." + member.userId)
                Column(modifier = Modifier.weight(1f)) {
                    // For the current user the nickname is inserted into a formatted string
                    // resource, while other members show the bare nickname; a null nickname
                    // becomes an empty string in both cases.
                    val name = if (member.isMe) {
                        stringResource(2131624040, member.nickname ?: "")
                    } else {
                        member.nickname ?: ""
                    }
                    Text(name, fontWeight = FontWeight.Medium)
                    Text(
                        roleLabel(member.memberRole),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The menu gets a setter rather than the state itself, so it can open or close the
                // shared expanded flag.
                renderMemberMenu(viewModel, member, { expanded.value = it })
            }
        }
    } else {
        BoxWithConstraints {
            DisclosureSheet(collab, viewModel, expanded)
        }
    }
    // The actions section (invites and join requests) is shown only to who manages the collaboration.
    if (viewModel.canManageCollab()) {
        HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))
        CollabActionsSection(viewModel, collab, actions, topBar)
    }
    // Everyone with a role except the owner may leave
    val role = viewModel.getCollab()?.role ?: MemberRole.NONE
    if (role != MemberRole.OWNER) {
        val ownRole = viewModel.getCollab()?.role ?: MemberRole.NONE
        // A null collab falls back to NONE, so the leave button is hidden both for the owner and
        // when no collab is loaded.
        if (ownRole != MemberRole.NONE) {
            IconButton(
                onClick = LeaveCollabAction(viewModel, leaveVisible, 2),
                modifier = Modifier.testTag("collab.leave"),
            ) {
                LeaveCollabLabel()
            }
        }
    }
}
