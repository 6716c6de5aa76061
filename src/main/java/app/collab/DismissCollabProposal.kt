/*
 * Asks the view model to launch a dismiss action built from the given proposal's id.
 */
package app.collab

import com.ixtanor.core.shared.XpCollabAction
import com.ixtanor.core.shared.XpCollabProposal

internal suspend fun dismissCollabProposal(
    viewModel: CollabViewModel,
    proposal: XpCollabProposal,
) {
    viewModel.launchAction(action = XpCollabAction.dismiss(proposal.id))
}
