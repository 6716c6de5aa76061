/*
 * Adopts the proposal into the day index held in selection and, only when launchAction returns
 * true, clears pendingState; on false the flag stays set.
 */
package app.collab

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.jalvenor.LoadCanvasJob
import com.ixtanor.core.shared.XpCollabAction
import com.ixtanor.core.shared.XpCollabProposal

internal suspend fun adoptProposalEffect(model: CollabViewModel, proposal: XpCollabProposal, message: String, callback: LoadCanvasJob, selection: MutableIntState, pendingState: MutableState<Boolean>) {
    if (model.launchAction(XpCollabAction.adopt(proposal.id, selection.intValue), message, onSuccess = callback)) {
        pendingState.value = false
    }
}
