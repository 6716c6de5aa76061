/*
 * Receives posted web messages for one document. It closes the state if the origin is not allowed
 * or the message fails strict parsing, and otherwise launches messageCoroutine. Each job is
 * tracked in state.jobs with its session and request until it completes. Messages arriving after
 * close, from another WebView or for a replaced document are dropped without closing.
 */
package account.session

import android.net.Uri
import android.webkit.WebView
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.json.JSONTokener

internal class WebMessageListener(
    private val state: NetworkSessionState,
    private val session: AccountDocument,
) : WebViewCompat.WebMessageListener {
    override fun onPostMessage(
        view: WebView,
        message: WebMessageCompat,
        origin: Uri,
        isMainFrame: Boolean,
        replyProxy: JavaScriptReplyProxy,
    ) {
        if (!state.isClosed && view === state.currentWebView() && state.currentDocument === session) {
            val url = view.url.orEmpty()
            val originText = origin.toString()
            // This check uses requireCurrentSession = false; the stricter check runs in
            // messageCoroutine.
            if (!state.guard.isAllowedRequest(session, url, originText, isMainFrame, requireCurrentSession = false)) {
                state.close()
                return
            }
            // Only string messages of at most 32768 characters are parsed
            val body = message.takeIf { it.type == WebMessageCompat.TYPE_STRING }
                ?.data
                ?.takeIf { it.length <= 32768 }
                ?.let { runCatching { parseRequest(it) }.getOrNull() }
            // Non-string, oversized and malformed messages, including ones whose parsing threw,
            // all arrive here as null.
            if (body == null) {
                state.close()
                return
            }
            // Lazy start keeps the body from running until the job is recorded in state.jobs and
            // its removal handler is attached.
            val job = state.scope.launch(start = CoroutineStart.LAZY) {
                messageCoroutine(
                    state = state,
                    session = session,
                    request = body,
                    origin = origin,
                    isMainFrame = isMainFrame,
                    view = view,
                    replyProxy = replyProxy
                )
            }
            state.jobs[job] = Pair(session, body)
            job.invokeOnCompletion { state.jobs.remove(job) }
            job.start()
        }
    }

    private fun parseRequest(value: String): AccountRequest? {
        val tokenizer = JSONTokener(value)
        val json = tokenizer.nextValue() as? JSONObject ?: return null
        if (tokenizer.nextClean() != '\u0000') return null
        // The keys must be exactly these five; an extra or a missing key rejects the message.
        if (json.keys().asSequence().toSet() != setOf("version", "requestId", "documentNonce", "method", "params")) return null
        // Only the integer 1 passes; the string "1" does not.
        if (json.get("version") != 1) return null
        val params = json.get("params") as? JSONObject ?: return null
        val requestId = json.get("requestId") as? String ?: return null
        val documentNonce = json.get("documentNonce") as? String ?: return null
        val method = json.get("method") as? String ?: return null
        return AccountRequest(
            requestId = requestId,
            documentNonce = documentNonce,
            method = method,
            params = params.keys().asSequence().associateWith { key -> params.get(key) },
        )
    }
}
