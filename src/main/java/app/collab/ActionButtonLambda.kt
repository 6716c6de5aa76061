/*
 * Shows the text for a button in a row, picking check-in save wording for kind 0 and invite
 * wording for any other kind, and shows the in-progress wording while the view model reports an
 * action running.
 */
package app.collab

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

class ActionButtonLambda(val viewModel: CollabViewModel, val kind: Int) {

    @Composable
    operator fun invoke(
        scope: RowScope,
    ) = when (kind) {
        0 -> Text(stringResource(if (viewModel.isActionInProgress()) R.string.collab_checkin_saving else R.string.collab_checkin_save))
        else -> Text(stringResource(if (viewModel.isActionInProgress()) R.string.collab_invite_generating else R.string.collab_invite_generate))
    }
}
