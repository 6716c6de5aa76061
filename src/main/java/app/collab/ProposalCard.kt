/*
 * Draws one collaboration proposal as a card: a header with icon, place name, proposer and
 * optional city, and a status badge, then the note if there is one. For a PENDING proposal the
 * user can decide on, stateCallback switches between two stages: a reject/adopt button row while
 * false, and a day picker with cancel and confirm while true. The picker writes the 0-based day
 * index into the shared selection state. Confirm launches adoptProposalEffect in the given scope,
 * which sets stateCallback back to false only when the action succeeds.
 */
package app.collab

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.R
import app.ledger.ui2.resolveErrorMessage
import app.jalvenor.LoadCanvasJob
import app.jalvenor.SelectionRow
import app.ui3.Button
import com.ixtanor.core.shared.ProposalStatus
import com.ixtanor.core.shared.XpCollabProposal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ProposalCard(
    proposal: XpCollabProposal,
    model: CollabViewModel,
    callback: LoadCanvasJob,
    dayCount: Int,
    selection: MutableIntState,
    scope: CoroutineScope,
    pendingState: MutableState<Boolean>,
    stateCallback: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(MaterialTheme.colorScheme.primaryContainer),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Filled.Description,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = MaterialTheme.colorScheme.onPrimaryContainer
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                // A null place name renders as empty text rather than hiding the line.
                Text(text = proposal.poiName ?: "", style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
                val proposerName = stringResource(R.string.proposes, proposal.proposerNickname ?: "")
                // The city is appended after a middle dot only when it is non-null, so city "Lyon"
                // gives the proposer text followed by " · Lyon".
                val info = proposerName + (proposal.city?.let { " · $it" } ?: "")
                Text(text = info, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // The badge is hidden for UNKNOWN. DISMISSED gets the muted surfaceVariant colour and
            // every other status gets primaryContainer, with the status's toString() as the badge
            // text.
            if (proposal.getProposalStatus() != ProposalStatus.UNKNOWN) {
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = if (proposal.getProposalStatus() == ProposalStatus.DISMISSED) MaterialTheme.colorScheme.surfaceVariant else MaterialTheme.colorScheme.primaryContainer
                ) {
                    Text(proposal.getProposalStatus().toString())
                }
            }
        }
        val note = proposal.note
        // The note line appears only when the note is both non-null and non-empty.
        note?.takeIf { it.isNotEmpty() }?.let {
            Text(text = it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The decision controls need both a PENDING status and canDecide; otherwise the card is
        // read-only.
        if (proposal.getProposalStatus() == ProposalStatus.PENDING && proposal.canDecide) {
            // The picker block below tests the same flag, so exactly one of the two stages is
            // drawn.
            if (!stateCallback.value) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Reject only sets pendingState to true; the card itself launches no action
                    // for it.
                    OutlinedButton(
                        onClick = { pendingState.value = true },
                        modifier = Modifier.weight(1f).testTag("collab.proposal.dismiss.${proposal.id}"),
                        enabled = !model.isActionInProgress(),
                    ) {
                        Text(text = stringResource(R.string.collabAction_reject))
                    }
                    // Adopt launches nothing yet; it only opens the day picker stage.
                    Button(
                        onClick = { stateCallback.value = true },
                        modifier = Modifier.weight(1f).testTag("collab.proposal.adopt.${proposal.id}"),
                        enabled = !model.isActionInProgress(),
                    ) {
                        Text(text = stringResource(R.string.btn_chooseAdd))
                    }
                }
            }
            if (stateCallback.value) {
                Column(
                    modifier = Modifier.padding(top = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(
                        text = stringResource(
                            R.string.collabProposal_chooseAdopt,
                            pluralStringResource(R.plurals.day, dayCount, dayCount)
                        ),
                        style = MaterialTheme.typography.labelMedium
                    )
                    // Labels are 1-based while options are 0-based indices, so labelOf maps index
                    // i to items[i]. With dayCount 3, option 0 shows day 1 and option 2 shows day
                    // 3, and a dayCount of 0 yields no options.
                    val items = (1..dayCount).map {
                        stringResource(R.string.label_day, it)
                    }
                    SelectionRow(
                        options = (0 until dayCount).toList(),
                        selected = selection.intValue,
                        onPreview = { selection.intValue = it.toInt() },
                        labelOf = { items[it.toInt()] },
                        testTag = "collab.proposal.wheel.${proposal.id}"
                    )
                    // Shown under the picker whenever the model reports an error.
                    model.getErrorState()?.let { error ->
                        Text(
                            text = resolveErrorMessage(error),
                            modifier = Modifier.testTag("collab.proposal.adopt.error.${proposal.id}"),
                            color = MaterialTheme.colorScheme.error
                        )
                    }
                    // Resolved here because stringResource is composable and cannot be called
                    // inside the onClick coroutine.
                    val message = stringResource(R.string.btn_go)
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Cancel returns to the button row without touching selection, so the
                        // chosen day is kept when the picker is reopened.
                        TextButton(
                            onClick = { stateCallback.value = false },
                            modifier = Modifier.weight(1f).testTag("collab.proposal.adopt.cancel.${proposal.id}"),
                            enabled = !model.isActionInProgress(),
                        ) {
                            Text(text = stringResource(R.string.btn_cancel))
                        }
                        // Confirm is disabled while any action is in progress or when there are no
                        // days to choose.
                        Button(
                            onClick = {
                                scope.launch {
                                    // Runs in the caller's scope, and the picker closes only when
                                    // adoptProposalEffect sees success; otherwise it stays open.
                                    adoptProposalEffect(model, proposal, message, callback, selection, stateCallback)
                                }
                            },
                            modifier = Modifier.weight(1f).testTag("collab.proposal.adopt.confirm.${proposal.id}"),
                            enabled = !model.isActionInProgress() && dayCount > 0,
                        ) {
                            // Shows the selected index plus one, so selection 2 reads as day 3.
                            Text(text = stringResource(R.string.label_day, selection.intValue + 1))
                        }
                    }
                }
            }
        }
    }
}
