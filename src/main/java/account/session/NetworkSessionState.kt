package account.session

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.compose.runtime.snapshotFlow
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import app.trip.ui2.SessionStateLambda
import app.ui.support.buildBindEmailUrl
import app.webview.SessionIdentity
import com.ixtanor.core.shared.CoreClientApi
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.shareIn

/**
 * The account host: one WebView showing one account page of the account web origin (the profile,
 * or the bind page of an e-mail link), whose bridge (WebMessageListener) is served by [accountFlow]
 * in [scope] while the view, its document and, for privileged replies, the session it was opened in
 * stay current. A navigation away, a new window, a failed main frame, a lost renderer or a message
 * the guard refuses closes the host: [onClose] runs once, after the state is released.
 */
class NetworkSessionState(
    client: CoreClientApi,
    private val config: SessionStateLambda,
    internal val scope: CoroutineScope,
    onSessionChange: suspend () -> Unit,
    private val onClose: () -> Unit,
) {
    internal val guard = NavigationGuard(config)
    internal val accountFlow = AccountFlow(client, onSessionChange, ::close)
    internal val jobs = LinkedHashMap<Job, Pair<AccountDocument, AccountRequest>>()

    /** The session's changes after the page opened, told to a bootstrapped page. */
    internal val bootstrapRoutine: SharedFlow<Any?>? =
        snapshotFlow<Any?> { config.invoke() }.drop(1).shareIn(scope, SharingStarted.Eagerly)
    internal var bootstrapJob: Job? = null

    var isClosed = false
        private set
    private var webView: WebView? = null
    private var redactor: Redactor? = null

    internal val currentDocument: AccountDocument? get() = guard.currentDocument

    fun currentWebView(): WebView? = webView

    /** Takes the host's WebView; the page opens once it is known what for (register). */
    @SuppressLint("SetJavaScriptEnabled")
    fun attach(view: WebView) {
        view.settings.javaScriptEnabled = true
        view.webViewClient = NavigationClient(this)
        view.webChromeClient = PopupChromeClient(this)
        webView = view
        open()
    }

    /** What the page opens for: the profile, or the e-mail a bind link carried. */
    fun register(redactor: Redactor) {
        this.redactor = redactor
        open()
    }

    /**
     * Opens the document for the current session: its bridge accepts messages from the account
     * origin only, and it loads once the cookies of an earlier document are gone. A bind link with a malformed token closes
     * the host.
     */
    private fun open() {
        val view = webView ?: return
        val redactor = redactor ?: return
        // The account pages are an account's: a guest's host waits for the signed-in session.
        val session = config.invoke() as SessionIdentity
        if (isClosed || currentDocument != null || session.accountScope == "guest") return
        val url = redactor.buildBindEmailUrl(guard.baseOrigin)?.takeIf(guard::isAllowedUrl)
        if (url == null || !WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            close()
            return
        }
        val document = AccountDocument(url, session.accountScope, UUID.randomUUID().toString(), session)
        guard.currentDocument = document
        WebViewCompat.addWebMessageListener(view, BRIDGE_NAME, setOf(guard.baseOrigin), WebMessageListener(this, document))
        CookieManager.getInstance().removeAllCookies(ScriptResultCallback(this, view, document, url))
    }

    /** Forgets the document: its requests and messages are no longer served. */
    internal fun clear() {
        guard.currentDocument = null
        accountFlow.channel.current = null
        bootstrapJob?.cancel()
        bootstrapJob = null
    }

    /** Ends the host: running requests are cancelled and the page's bridge is removed. */
    fun release() {
        isClosed = true
        jobs.keys.toList().forEach { it.cancel() }
        clear()
        webView?.let { view ->
            if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
                WebViewCompat.removeWebMessageListener(view, BRIDGE_NAME)
            }
            view.stopLoading()
        }
        webView = null
    }

    /** Closes the host after the current message is done: released, then [onClose]. */
    fun close() {
        if (!isClosed) Handler(Looper.getMainLooper()).post(DispatchRunnable(0, this, onClose))
    }

    private companion object {
        const val BRIDGE_NAME = "xingpuAccount"
    }
}
