package account.session

import android.webkit.WebView
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebViewFeature
import app.account.CacheEvictionJob
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

/**
 * Tells a bootstrapped page of each change of the session: a document that no longer passes its
 * guard is evicted first; one still current and subscribed gets a "sessionChanged" event.
 */
internal class NetworkChangeListener(
    private val state: NetworkSessionState,
    private val view: WebView,
    private val document: AccountDocument,
    private val url: String,
    private val isMainFrame: Boolean,
    private val replyProxy: JavaScriptReplyProxy,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        CacheEvictionJob(state).clear()
        if (!state.isClosed && view === state.currentWebView() && state.currentDocument === document &&
            state.accountFlow.channel.current === document &&
            state.guard.isAllowedRequest(document, view.url.orEmpty(), url, isMainFrame, requireCurrentSession = true) &&
            WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER")
        ) {
            replyProxy.postMessage(
                JSONObject().put("version", 1).put("documentNonce", document.documentNonce).put("event", "sessionChanged").toString(),
            )
        }
    }
}
