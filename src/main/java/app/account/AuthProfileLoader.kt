/*
 * Refreshes the session and then the profile; a failed call stores null, and a signed-out session
 * clears the profile without fetching it.
 */
package app.account

class AuthProfileLoader(private val viewModel: AccountViewModel) {
    suspend fun load() {
        viewModel.sessionState.value = runCatching { viewModel.client.authState() }.getOrNull()
        if (!viewModel.signedIn) {
            viewModel.profileState.value = null
            return
        }
        viewModel.profileState.value = runCatching { viewModel.client.profileFetch() }.getOrNull()
    }
}
