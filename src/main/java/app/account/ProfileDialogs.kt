/*
 * Renders one ActionPrompt chosen by kind, each wired to a ProfileActions callback. Kinds 0 and 1
 * use actions 3 and 4, which start a profile load or clear refreshing. Kind 2 and any other kind
 * use actions 5 and 6, which sign out and launch logout, or only clear the signed-in flag.
 */
package app.account

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import app.trip.ui.ActionPrompt

class ProfileDialogs(
    private val viewModel: AccountViewModel,
    private val kind: Int,
) : ComposableUnit {
    @Composable
    override fun invoke() {
        when (kind) {
                // Only this prompt carries a test tag, for locating the deletion confirm button.
                0 -> ActionPrompt(
                                onDone = ProfileActions(viewModel, 3),
                                modifier =
                                        Modifier.testTag(
                                                "account.deletionConfirm"
                                            ),
                                content =
                                        PrimeValidator.deletionConfirmContent,
                            )
                1 -> ActionPrompt(
                                onDone = ProfileActions(viewModel, 4),
                                content =
                                        PrimeValidator.deletionDismissContent,
                            )
                // While refreshingState is true this prompt is disabled, so logout cannot be
                // confirmed during a refresh.
                2 -> ActionPrompt(
                                onDone = ProfileActions(viewModel, 5),
                                isEnabled =
                                        !viewModel.refreshingState.value,
                                content =
                                        CaptureMotion.logoutConfirmContent,
                            )
                else -> ActionPrompt(
                                onDone = ProfileActions(viewModel, 6),
                                content = CaptureMotion.logoutDismissContent,
                            )
            }
    }
}
