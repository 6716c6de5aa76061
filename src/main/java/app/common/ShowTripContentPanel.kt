/*
 * Drives the invite screen from InviteViewModel state. Signed in, one effect loads the preview,
 * and the body switches on previewState: a spinner, an expired note, an error, or the ready card
 * with title, inviter, day count, any message and the join control. Signed out, the login button
 * hands the invite token to onConfigureProvider. Whenever a canvas id becomes known, a second
 * effect passes it to onSelectCanvas, which opens the trip.
 */
package app.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.R
import app.invite.InviteJoinState
import app.trip.ui2.CanvasSelectAction
import app.ui.jalvenor.InviteViewModel
import app.ui.jalvenor.PreviewState
import kotlinx.coroutines.launch

/**
 * The invite behind an invite link. Signed out it asks for sign-in, keeping the token (the preview
 * needs a signed-in user); signed in it shows the trip and who invites, and a join. A member, or a
 * join that went through, opens the trip.
 */
@Composable
internal fun showTripContentPanel(
    signedIn: Boolean,
    onBack: () -> Any,
    onSelectCanvas: CanvasSelectAction,
    onConfigureProvider: (String) -> Unit,
    viewModel: InviteViewModel,
) {
    val scope = rememberCoroutineScope()
    // The effect is keyed on signedIn, so signing in while the screen is open restarts it and
    // loads the preview. While signed out, nothing is loaded.
    LaunchedEffect(viewModel, signedIn) { if (signedIn) viewModel.loadPreview() }
    val preview = viewModel.preview.value
    // The canvas id from a completed join wins. Otherwise the preview's canvasId is used only for
    // a signed-in member. For example, a join that sets canvasId "c1" gives "c1"; a non-member
    // preview with no join gives null, and nothing opens.
    val joinedCanvas = viewModel.canvasId.value ?: preview?.canvasId?.takeIf { preview.alreadyMember && signedIn }
    // Keyed on the id, so onSelectCanvas runs once per distinct non-null value; null does nothing.
    LaunchedEffect(joinedCanvas) { joinedCanvas?.let(onSelectCanvas::invoke) }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        TextButton(onClick = { onBack() }) { Text(stringResource(R.string.trip_links_return)) }
        Text(stringResource(R.string.invite_title), style = MaterialTheme.typography.headlineSmall)
        if (!signedIn) {
            Text(stringResource(R.string.invite_login_body))
            Button(onClick = { onConfigureProvider(viewModel.token) }, Modifier.fillMaxWidth().testTag("invite.login")) {
                Text(stringResource(R.string.invite_login_title))
            }
        } else when (viewModel.previewState.value) {
            PreviewState.LOADING -> CircularProgressIndicator()
            PreviewState.EXPIRED -> Text(stringResource(R.string.invite_expired))
            // The view model's message text is preferred. A null message, or one with null text,
            // falls back to the generic load-failed string.
            PreviewState.FAILED -> Text(viewModel.message.value?.message ?: stringResource(R.string.invite_load_failed))
            PreviewState.READY -> {
                Text(preview?.title ?: "", style = MaterialTheme.typography.titleMedium)
                // A missing nickname leaves the line starting with " · ", and a missing day count
                // is formatted as 0.
                Text((preview?.inviterNickname ?: "") + " · " + stringResource(R.string.label_day, preview?.dayCount ?: 0))
                val message = viewModel.message.value
                if (message != null) Text(message.message ?: stringResource(message.fallback))
                when {
                    // PENDING replaces the button with a waiting note. In every other state the
                    // button shows, but it is enabled only in IDLE, so a join that is running or
                    // finished cannot be sent again from here.
                    viewModel.joinState.value == InviteJoinState.PENDING -> Text(stringResource(R.string.invite_join_pending))
                    else -> {
                        Text(stringResource(R.string.invite_join_hint))
                        // The join runs in the composition's scope, so leaving the screen cancels
                        // a join still in flight.
                        Button(
                            onClick = { scope.launch { viewModel.join() } },
                            modifier = Modifier.fillMaxWidth().testTag("invite.join"),
                            enabled = viewModel.joinState.value == InviteJoinState.IDLE,
                        ) { Text(stringResource(R.string.invite_title)) }
                    }
                }
            }
        }
    }
}
