/*
 * Finishes one accepted account request and replies through the reply proxy with a versioned JSON
 * envelope. A successful bootstrapSession also starts the bootstrap collector, at most once per
 * state.
 */
package account.session

import android.net.Uri
import android.webkit.WebView
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebViewFeature
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import org.json.JSONObject

internal suspend fun messageCoroutine(
    state: NetworkSessionState,
    session: AccountDocument,
    request: AccountRequest,
    origin: Uri,
    isMainFrame: Boolean,
    view: WebView,
    replyProxy: JavaScriptReplyProxy,
) {
    // handle suspends, so the state may have closed or the view navigated before it returns; that
    // is why the next line checks everything again and silently drops the reply if anything
    // changed.
    val result = state.accountFlow.handle(session, request, WebContentAdapter(view), origin.toString(), isMainFrame)
    if (!state.isClosed && view === state.currentWebView() && state.currentDocument === session && view.url == session.documentId) {
        // Close requests, and private or verified results, skip the guard check on the next line.
        val suspended = request.method == "close" || result.isPrivate || result.isVerified
        if (suspended || state.guard.isAllowedRequest(session, view.url.orEmpty(), origin.toString(), isMainFrame, requireCurrentSession = true)) {
            if (WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
                val json = JSONObject().put("version", 1).put("requestId", request.requestId).put("documentNonce", session.documentNonce)
                // A non-null result.name gives an error object holding code and, if present,
                // reason; otherwise extras become result, so the envelope never holds both.
                result.name?.let { name -> json.put("error", JSONObject().put("code", name).apply { result.message?.let { put("reason", it) } }) } ?: json.put("result", JSONObject.wrap(result.extras))
                val response = json.toString()
                replyProxy.postMessage(response)
                if (request.method == "bootstrapSession" && result.name == null) {
                    val originText = origin.toString()
                    val bootstrapRoutine = state.bootstrapRoutine
                    // Because bootstrapJob is checked first, a repeated bootstrapSession does not
                    // launch a second collector.
                    if (bootstrapRoutine != null && state.bootstrapJob == null) {
                        state.bootstrapJob = state.scope.launch(start = CoroutineStart.LAZY) { bootstrapCoroutine(bootstrapRoutine, state, view, session, originText, isMainFrame, replyProxy) }.also { it.start() }
                    }
                }
            }
        }
    }
}
