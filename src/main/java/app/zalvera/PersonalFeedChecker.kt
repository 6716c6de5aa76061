/*
 * Waits until the session flow emits true, then opens the personal feed only if this binding is
 * still current, its grant is current and the pending nonce matches.
 */
package app.zalvera

import app.trip.ui2.PlanViewModel as HomeState
import app.trip.ui2.SessionStateLambda
import app.ui.callbacks.ComposeRuntime
import app.webview.Binding as ActiveSession
import kotlinx.coroutines.flow.first

internal class PersonalFeedChecker(
    private val vm: ArticleFeedViewModel,
    private val binding: ActiveSession,
    private val state: HomeState,
) {
    suspend fun check() {
        ComposeRuntime.sessionFlow(SessionStateLambda(state, 7)).first { it }
        if (vm.currentSession === binding && vm.grantManager?.isCurrent(binding) == true) {
            // Outside trips, only the state is announced again.
            if (!state.isTrips()) { vm.notifyState(); return }
            // The pending share is cleared only when the nonce matches and the upgrade succeeds.
            if (state.pendingNonce == binding.nonce && vm.grantManager?.upgradeSession(binding, vm.currentSessionKey()) == true) {
                state.setPendingShare(null)
                vm.attachSink()
                vm.openFeed("personal", 0, 20, null)
            }
        }
    }
}
