/*
 * Compose UI for a trip's collaboration. It loads the collaboration and shows a spinner until one
 * exists. Then it shows a scrolling column with an error line, a filterable member list with
 * invite status, proposal cards and, for managers, check-in settings. Dialog and sheet state is
 * held in remembered MutableState values shared with child composables and action objects. For
 * example, the WeChat invite can be stored in `heldInvite` while the consent dialog shows. It then
 * runs only after the consent is recorded.
 */
package app.collab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.bridge.WechatDisclosure
import app.jalvenor.CanvasDetailViewModel
import app.jalvenor.CollabActionLambda
import app.jalvenor.LoadCanvasJob
import app.ledger.ui2.resolveErrorMessage
import app.shell.LocalShellBridge
import app.ui.zalvera.ConsentPromptDialog
import com.ixtanor.core.shared.XpCollab
import com.ixtanor.core.shared.XpCollabProposal
import com.ixtanor.core.shared.XpPoiSearch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The trip's collaboration pane: members (with the owner's invites and join requests), proposals
 * and the owner's check-in settings. [canvas] is the trip screen's model: an adopted proposal
 * reloads its trip.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CollabPane(viewModel: CollabViewModel, canvas: CanvasDetailViewModel, onLeft: () -> Unit) {
    // This is keyed on the view model, so the load runs once per instance in composition.
    LaunchedEffect(viewModel) { viewModel.loadCollab() }
    val collab = viewModel.getCollab()
    // Everything remembered below sits after this return. If the collaboration becomes null again,
    // the query, dialog flags and invite state are dropped and start fresh later.
    if (collab == null) {
        CircularProgressIndicator()
        return
    }
    val scope = rememberCoroutineScope()
    val query = remember { mutableStateOf("") }
    val leaveVisible = remember { mutableStateOf(false) }
    val proposeOpen = remember { mutableStateOf(false) }
    val dismissing = remember { mutableStateOf<XpCollabProposal?>(null) }
    val membersShown = remember { mutableStateOf(true) }
    val memberMenuOpen = remember { mutableStateOf(false) }
    // The WeChat invite: its job, its failure, the SDK terms to accept first and the invite held back till then.
    val runtime = LocalShellBridge.current
    val inviteJob = remember { mutableStateOf<Job?>(null) }
    val inviteStatus = remember { mutableStateOf<Int?>(null) }
    val disclosure = remember { mutableStateOf<WechatDisclosure?>(null) }
    val heldInvite = remember { mutableStateOf<(() -> Unit)?>(null) }
    // This runs StateCollectorLambda with the invite job state. It restarts whenever either key
    // changes, including `canManage`.
    LaunchedEffect(collab.canManage, StateCollectorLambda(viewModel, inviteJob, null) as suspend CoroutineScope.() -> Unit)
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp).testTag("collab.pane"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        viewModel.getErrorState()?.let { Text(resolveErrorMessage(it), Modifier.testTag("collab.error"), color = MaterialTheme.colorScheme.error) }
        // A blank query keeps every member. Otherwise it keeps only members whose nickname
        // contains the trimmed query, case-sensitively. A missing nickname counts as empty and
        // never matches. For example, " Ann " matches "Anna" but not "anna".
        val members = ArrayList(collab.members.filter { query.value.isBlank() || it.nickname.orEmpty().contains(query.value.trim()) })
        ManageMembersButton(membersShown, memberMenuOpen)
        CollabMembersContent(
            members, viewModel, collab,
            remember { CollabActionLambda(runtime, viewModel, inviteJob, inviteStatus, disclosure, scope, heldInvite) },
            {}, membersShown, query, memberMenuOpen, leaveVisible,
        )
        // The invite flow stores a string resource id here. Null means no failure to show.
        inviteStatus.value?.let { Text(stringResource(it), Modifier.testTag("collab.invite.status"), color = MaterialTheme.colorScheme.error) }
        HorizontalDivider()
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.collab_proposals_title), Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            TextButton(
                onClick = { viewModel.setErrorState(null); proposeOpen.value = true },
                modifier = Modifier.testTag("collab.propose.open"),
                enabled = !viewModel.isActionInProgress(),
            ) { Text(UiText.CollabProposeOpen) }
        }
        for (proposal in collab.proposals) {
            // The day count is 0 when no trip is loaded. Per-card state is keyed on the proposal's
            // id, so it resets when a different proposal takes this position in the loop.
            ProposalCard(
                proposal,
                viewModel,
                LoadCanvasJob(canvas),
                canvas.currentCanvas()?.days?.size ?: 0,
                remember(proposal.id) { mutableIntStateOf(0) },
                scope,
                remember(proposal.id) { DismissRequest(dismissing, proposal) },
                remember(proposal.id) { mutableStateOf(false) },
            )
        }
        // Only users who can manage see the check-in settings.
        if (collab.canManage) CheckinSettings(viewModel, collab)
    }
    if (leaveVisible.value) {
        AlertDialog(
            onDismissRequest = { leaveVisible.value = false },
            confirmButton = {
                TextButton({ scope.launch { leaveCollabEffect(viewModel, onLeft, leaveVisible) } }, Modifier.testTag("collab.leave.confirm")) { LeaveCollabLabel() }
            },
            dismissButton = { TextButton({ leaveVisible.value = false }) { CancelLabel() } },
            text = { Text(stringResource(R.string.collab_leave_confirm)) },
        )
    }
    // Declining drops both the disclosure and the held invite, so the invite never starts.
    disclosure.value?.let { shown ->
        ConsentPromptDialog(
            shown,
            { disclosure.value = null; heldInvite.value = null },
            {
                // The disclosure is cleared first so the dialog closes. Consent is recorded before
                // the held invite runs. The invite is then cleared so it runs at most once.
                disclosure.value = null
                runtime?.recordConsent(shown.generation, shown.userId, shown.version)
                heldInvite.value?.invoke()
                heldInvite.value = null
            },
        )
    }
    // `dismissing` is cleared only after the dismissal returns. If that call throws, the dialog
    // stays open.
    dismissing.value?.let { proposal ->
        AlertDialog(
            onDismissRequest = { dismissing.value = null },
            confirmButton = {
                TextButton({ scope.launch { dismissCollabProposal(viewModel, proposal); dismissing.value = null } }, Modifier.testTag("collab.proposal.dismiss.confirm")) {
                    Text(stringResource(R.string.collabAction_reject))
                }
            },
            dismissButton = { TextButton({ dismissing.value = null }) { CancelLabel() } },
            text = { Text(proposal.poiName.orEmpty()) },
        )
    }
    if (proposeOpen.value) {
        val close = { proposeOpen.value = false }
        ModalBottomSheet(onDismissRequest = close, sheetState = rememberModalBottomSheetState(confirmValueChange = VisibilityFilterLambda(viewModel, 0))) {
            // These states are remembered inside the sheet, so each opening starts with an empty
            // query and no selection. The search lambda queries places for this trip's canvas id.
            ProposeSheetContent(
                "",
                close,
                viewModel,
                remember { mutableStateOf<PoiSearchSelection?>(null) },
                remember { mutableStateOf("") },
                remember { mutableStateOf(false) },
                scope,
                remember { mutableStateOf<CollabUiError?>(null) },
                remember { mutableStateOf<XpPoiSearch?>(null) },
                { keyword -> viewModel.client.poiSearch(viewModel.getCanvasId(), -1, keyword) },
                remember { mutableStateOf("") },
            )
        }
    }
}

/** The owner's check-in settings: on or off, and how long before a stop's start the reminder comes. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CheckinSettings(viewModel: CollabViewModel, collab: XpCollab) {
    val scope = rememberCoroutineScope()
    // Local edits reset whenever the loaded enabled flag changes.
    val enabled = remember(collab.checkinEnabled) { mutableStateOf<Boolean?>(collab.checkinEnabled) }
    // A missing lead time defaults to 30 minutes and is narrowed from Long to Int.
    val lead = remember(collab.checkinLeadMinutes) { mutableIntStateOf((collab.checkinLeadMinutes ?: 30L).toInt()) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.collab_checkin_title), Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
        Switch(enabled.value == true, { enabled.value = it }, Modifier.testTag("collab.checkin.enabled"), enabled = !viewModel.isActionInProgress())
    }
    SingleChoiceSegmentedButtonRow { ComposableContentLambda(viewModel, lead, 0)(this) }
    TextButton(
        onClick = { scope.launch { CheckinConfigCoroutine(viewModel, {}, enabled, lead)() } },
        modifier = Modifier.testTag("collab.checkin.save"),
        enabled = !viewModel.isActionInProgress(),
    ) { ActionButtonLambda(viewModel, 0)(this) }
}

/** The proposal card's reject button: asks to confirm dismissing [proposal]. */
private class DismissRequest(private val dismissing: MutableState<XpCollabProposal?>, private val proposal: XpCollabProposal) : MutableState<Boolean> {
    /**
     * Reading is true only while `dismissing` holds this exact proposal instance, by identity.
     * Writing false clears the slot whichever proposal it held.
     */
    override var value: Boolean
        get() = dismissing.value === proposal
        set(value) { dismissing.value = if (value) proposal else null }
    override fun component1() = value
    override fun component2(): (Boolean) -> Unit = { value = it }
}

/** Opens the confirmation of leaving the collaboration. */
class LeaveCollabAction(private val viewModel: CollabViewModel, private val visible: MutableState<Boolean>, private val kind: Int) : () -> Unit {
    override fun invoke() {
        // A tap while another action runs does not open the confirmation.
        if (!viewModel.isActionInProgress()) visible.value = true
    }
}

@Composable
fun LeaveCollabLabel() = Text(stringResource(R.string.collab_leave))

@Composable
fun MembersQueryLabel() = Text(stringResource(R.string.collab_members_query))

@Composable
fun MembersQueryTrailingIcon(query: MutableState<String>) {
    // The clear button appears only while the query has text, and it empties the query.
    if (query.value.isNotEmpty()) {
        IconButton({ query.value = "" }, Modifier.testTag("collab.members.clear")) { Icon(Icons.Filled.Clear, null) }
    }
}

/** The manage toggle's icon: done while the member list is managed, edit otherwise. */
@Composable
fun ManageMembersIcon(manageMode: MutableState<Boolean>) =
    Icon(if (manageMode.value) Icons.Filled.Done else Icons.Filled.Edit, stringResource(R.string.collab_members_manage))

@Composable
fun ClearQueryIcon() = Icon(Icons.Filled.Clear, null)

@Composable
fun MembersSectionIcon() = Icon(Icons.Filled.Person, stringResource(R.string.collab_members_manage))

/** Without the member list: how many take part. */
@Composable
fun DisclosureSheet(collab: XpCollab, viewModel: CollabViewModel, expanded: MutableState<Boolean>) {
    // This is the count of all members and does not follow any filter.
    Text(stringResource(R.string.collab_members_count, collab.members.size))
}

/** Texts of the proposal sheet. */
object UiText {
    /**
     * Each getter reads the string resource again on every composable access.
     */
    val CollabProposeOpen: String @Composable get() = stringResource(R.string.collab_propose_title)
    val CollabProposeQuery: String @Composable get() = stringResource(R.string.collab_propose_query)
    val CollabProposeSearch: String @Composable get() = stringResource(R.string.collab_propose_search)
    val CollabProposeCancel: String @Composable get() = stringResource(R.string.btn_cancel)
    val CollabProposeChange: String @Composable get() = stringResource(R.string.collab_propose_change)
    val CollabProposeReason: String @Composable get() = stringResource(R.string.collab_propose_reason)
    val CollabProposeSubmit: String @Composable get() = stringResource(R.string.collab_propose_submit)
}
