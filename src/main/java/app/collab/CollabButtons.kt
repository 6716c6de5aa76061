/*
 * Draws one text button whose label depends on variant: 0 gives the create-invite label, and any
 * other value the add-users label. Both only set state to false when clicked, and both are
 * disabled while the model reports an action in progress.
 */
package app.collab

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import app.R

@Composable
internal fun CollabButtons(variant: Int, model: CollabViewModel, state: MutableState<Boolean>) {
    when (variant) {
        0 -> TextButton(
            onClick = { state.value = false },
            enabled = !model.isActionInProgress(),
        ) {
            Text(text = stringResource(R.string.collabAction_createInvite))
        }
        else -> TextButton(
            onClick = { state.value = false },
            enabled = !model.isActionInProgress(),
        ) {
            Text(text = stringResource(R.string.team_addUsers))
        }
    }
}
