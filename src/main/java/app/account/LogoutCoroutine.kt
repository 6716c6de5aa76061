/*
 * Signs the account out: it sets the refreshing flag, tries the server logout, and then always
 * clears session, profile, dialog, flow and screen state before running any pending route.
 */
package app.account

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.logout(viewModel: AccountViewModel) {
    viewModel.refreshingState.value = true
    try {
        // A failed server logout is ignored; local state is cleared regardless.
        runCatching { viewModel.client.authLogout() }
    } finally {
        resetAfterLogout(viewModel)
    }
}

private fun resetAfterLogout(viewModel: AccountViewModel) {
    viewModel.refreshingState.value = false
    viewModel.sessionState.value = null
    viewModel.profileState.value = null
    viewModel.dialog = null
    viewModel.flowId = null
    viewModel.dismissedState.value = false
    viewModel.screen = null
    // This runs last, so the pending route sees the fully cleared state.
    viewModel.pendingRoute?.invoke()
}
