/*
 * Turns a numeric kind into a no-argument callback that changes AccountViewModel state: it opens
 * the edit dialog, starts a profile load, toggles the refreshing flag, or changes signed-in state
 * and launches logout. Each instance is fixed to one kind when it is built.
 */
package app.account

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class ProfileActions(
    private val viewModel: AccountViewModel,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
                0 ->
                    if (viewModel.signedIn && !viewModel.dismissedState.value) {
                        viewModel.screen = null
                        viewModel.refreshingState.value = true
                    }
                1 -> viewModel.startProfileLoad()
                2 -> viewModel.refreshingState.value = false
                3 -> viewModel.startProfileLoad()
                4 -> viewModel.refreshingState.value = false
                5 ->
                    {
                            viewModel.signedInState.value = false
                            // Signed-in state is cleared before logout is launched in
                            // viewModelScope, not after it completes.
                            viewModel.viewModelScope.launch { logout(viewModel = viewModel) }
                        }
                6 -> viewModel.signedInState.value = false
                7 -> viewModel.dialog = null
                8 ->
                    if (viewModel.signedIn && viewModel.dialogState.value == null) {
                        viewModel.dialog =
                                (ProfileEditState(profile = viewModel.profileState.value))
                    }
                9 -> viewModel.signedInState.value = true
                else -> viewModel.signedInState.value = false
            }
    }
}
