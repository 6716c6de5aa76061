/*
 * Reacts to a change of session identity by clearing the web bridge and its history, then either
 * reloading the host page or running a fallback.
 */
package app.zalvera

import androidx.compose.runtime.State
import app.trip.ui2.PlanViewModel
import app.webview.BridgeWebController
import app.webview.SessionIdentity

internal class JalvenorNavigationAction(
    private val historyStack: Array<SessionIdentity>,
    private val current: SessionIdentity,
    private val session: PlanViewModel,
    private val browser: BridgeWebController,
    private val tabKey: String?,
    private val fallback: State<(() -> Unit)?>
) {
    suspend operator fun invoke() {
        val previous = historyStack[0]
        // Slot 0 is overwritten before the early returns, so every call compares against the
        // identity seen by the previous call, even when nothing is reloaded.
        historyStack[0] = current
        if (previous == current) return
        // A guest signing in while the pending document is still shown keeps the page as it is.
        val clearPendingDocument = previous.accountScope == "guest" &&
            current.accountScope != "guest" &&
            session.pendingNonce == browser.currentDocument?.nonce
        if (clearPendingDocument) return
        browser.resetBridge()
        browser.webView.clearHistory()
        // Without a tab key, either the local reader or the official roadbooks tab is reloaded,
        // depending on the origin.
        if (tabKey == null) {
            if (browser.policy.isAppAssetsOrigin()) {
                browser.loadReader()
            } else {
                browser.navigate("${browser.policy.origin}/app/roadbooks?tab=official")
            }
        } else {
            fallback.value?.invoke()
        }
    }
}
