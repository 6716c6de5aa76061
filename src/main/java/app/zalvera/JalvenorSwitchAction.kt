/*
 * Completes a switch to a target draft once the session reaches its trips state. invoke suspends
 * until isTrips() is true, then stops if the presentation, session binding or grant changed
 * meanwhile. A nonce mismatch or a failed upgrade clears the active request; otherwise it rebuilds
 * the page route and starts loading and presenting the target.
 */
package app.zalvera

import androidx.compose.runtime.snapshotFlow
import app.trip.ui2.PlanViewModel
import app.webview.Binding
import kotlinx.coroutines.flow.first

internal class JalvenorSwitchAction(
    private val viewModel: ArticleFeedViewModel,
    private val target: ArticleDraft,
    private val jalvenor: Binding,
    private val session: PlanViewModel
) {
    suspend operator fun invoke() {
        // first suspends until the snapshot state yields true, and returns at once if it already
        // does.
        snapshotFlow { session.isTrips() }.first { it }
        // These are identity checks (!==), so the same instance must still be shown, not merely an
        // equal one.
        if (viewModel.presentation !== target) return
        if (viewModel.currentSession !== jalvenor) return
        val grants = viewModel.grantManager ?: return
        if (!grants.isCurrent(jalvenor)) return
        if (!session.isTrips()) {
            viewModel.clearActiveRequest()
            return
        }
        if (session.pendingNonce != jalvenor.nonce ||
            viewModel.grantManager?.upgradeSession(jalvenor, viewModel.currentSessionKey()) != true
        ) {
            viewModel.clearActiveRequest()
            return
        }
        viewModel.cancelJobs()
        target.identity = viewModel.currentSessionKey()
        session.setPendingShare(null)
        viewModel.attachSink()
        viewModel.dataStore?.popPage(viewModel.currentRoute())
        viewModel.dataStore?.pushPage(viewModel.currentRoute())
        viewModel.startDetailLoad(target)
        if (viewModel.matchesRequest(target)) {
            viewModel.launchPresentation(target, 0, false)
        }
    }
}
