/*
 * Builds a WebView with restricted settings and runs a message bridge between the loaded page and
 * native callbacks, in one of two modes chosen by policy.isAppAssetsOrigin(). In asset mode, init
 * registers a web message listener, and loadReader injects a document-start script that hands the
 * page an object posting through that listener. In the other mode, initBridge creates a message
 * channel and posts one port to the page. Each bridged document is tied to a Binding from
 * policy.issueGrant, and handleMessage, sendReply and sendReadingState each stop unless
 * policy.isCurrent still accepts that binding. resetBridge tears down all per-document state; it
 * runs on page finish and at the start of every reader load.
 */
package app.webview

import app.bridge.WebCallbackAdapter
import app.expense.ui.ArticleLambda
import androidx.webkit.WebViewFeature.isFeatureSupported as isFeatureEnabled
import androidx.webkit.ScriptHandler
import androidx.webkit.WebViewCompat
import app.trip.ui2.AppLocale
import app.trip.ui2.SessionStateLambda
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebChromeClient
import android.webkit.WebMessage
import android.webkit.WebMessagePort
import android.webkit.WebSettings
import android.webkit.WebView
import org.json.JSONObject
import java.util.UUID

class ArticleWebController(
    context: Context,
    val policy: GrantManager,
    val lifecycle: Lifecycle,
    val onReady: ArticleLambda,
    val onDocumentClosed: (String) -> Unit,
    val onBeforeSend: (String) -> Unit,
    val onError: (String) -> Boolean,
    val onResult: (Boolean, Boolean) -> Unit,
    val bridgeHandler: JalvenorAssetLoader,
    val localeProvider: () -> AppLocale,
    themeFlag: Boolean?,
) {
    val clientContext = ThemedContext(context, themeFlag)
    val webView = WebView(clientContext)
    // Reloads on resume a url that was pending when the host paused, if the page still shows it.
    val lifecycleObserver = LifecycleEventObserver { _, event ->
        val url = pendingUrl
        // A pause arms the reload only when a url is pending, and a resume with no earlier pause
        // leaves the pending url in place.
        if (event == Lifecycle.Event.ON_PAUSE && url != null) pendingLoad = true
        if (event == Lifecycle.Event.ON_RESUME && pendingLoad && url != null) {
            pendingUrl = null
            pendingLoad = false
            // Checks again for release, for the url the view still shows and for the policy, so a
            // url the view no longer shows is not reloaded.
            if (!released && webView.url == url && policy.isAllowedUrl(url)) navigate(url)
        }
    }
    val scrollListener = ScrollRestorer(this)
    val pendingMessages = ArrayList<String>()
    /**
     * Binding of the document the bridge serves now; isGrantValid compares it by identity, and
     * resetBridge passes its nonce to onDocumentClosed before dropping it.
     */
    var currentDocument: Binding? = null
    var messagePort: WebMessagePort? = null
    var bridgeReady = false
    var scriptHandle: ScriptHandler? = null
    var readerPending = false
    var pageLoaded = false
    var layoutListener: ViewTreeObserver? = null
    var released = false
    var loadToken = 0L
    var nonce: String? = null
    var pendingUrl: String? = null
    var pendingLoad = false
    /**
     * When non-null, isGrantValid requires its session to equal the binding's, and
     * sendReadingState tracks the article-open fields below.
     */
    var grantProvider: SessionStateLambda? = null
    var activeSession: ReadingViewport? = null
    var pendingSession: ReadingViewport? = null
    var articleOpen = false
    var needsRefresh = false
    var pendingState: Any? = null
    var pendingId: Int? = null
    var pendingResult: Any? = null

    init {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = false
        webView.settings.allowContentAccess = false
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webView.settings.javaScriptCanOpenWindowsAutomatically = false
        webView.settings.setSupportMultipleWindows(false)
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Asset mode turns off the DOM storage enabled just above, and turns off database storage
        // too.
        if (policy.isAppAssetsOrigin()) {
            webView.settings.domStorageEnabled = false
            webView.settings.databaseEnabled = false
            webView.settings.setSupportMultipleWindows(false)
            // Registered only when both features are supported, the same pair loadReader checks;
            // the name matches window.xingpuLocalNative in the injected script, and only
            // policy.origin is allowed to post to it.
            if (isFeatureEnabled("WEB_MESSAGE_LISTENER") && isFeatureEnabled("DOCUMENT_START_SCRIPT")) {
                WebViewCompat.addWebMessageListener(
                    webView,
                    "xingpuLocalNative",
                    setOf(policy.origin),
                    WebCallbackAdapter(this),
                )
            }
        }
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = ArticleWebViewClient(this)
        lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * Ignores callbacks from another WebView or after release; each finished page drops the
     * previous bridge state before onResult is reported.
     */
    fun onPageFinished(view: WebView) {
        if (!released && view === webView) {
            pageLoaded = true
            resetBridge()
            onResult(false, true)
        }
    }

    // Hands the loaded page one end of a message channel once its document has been granted.
    fun initBridge(url: String) {
        // Runs only outside asset mode, for a controller not yet released, and while pageLoaded is
        // still false.
        if (!policy.isAppAssetsOrigin() && !released && !pageLoaded) {
            if (webView.url == url && policy.isAllowedUrl(url)) {
                // If the policy refuses a grant, no channel is created and nothing is sent.
                val next = policy.issueGrant(loadToken, url) ?: return
                val ports = webView.createWebMessageChannel()
                // Port 0 stays native and receives the page's messages; port 1 goes to the page
                // inside the init message.
                val port = ports[0]
                currentDocument = next
                messagePort = port
                port.setWebMessageCallback(
                    PortMessageCallback(this, next, port),
                    Handler(Looper.getMainLooper()),
                )
                // The init payload gives the page protocol version 1, the binding's nonce and the
                // locale tag from localeProvider.
                val init = JSONObject()
                    .put("type", "xingpu.bridge.init")
                    .put("version", 1)
                    .put("platform", "android_app")
                    .put("documentNonce", next.nonce)
                    .put("locale", localeProvider().languageTag)
                // The message targets policy.origin; a RuntimeException from posting tears the
                // bridge down and reports through onResult.
                try {
                    webView.postWebMessage(
                        WebMessage(init.toString(), arrayOf(ports[1])),
                        Uri.parse(policy.origin),
                    )
                } catch (_: RuntimeException) {
                    resetBridge()
                    onResult(false, true)
                }
            }
        }
    }

    /**
     * Returns true only when a grant provider exists, the controller is not released, the bridge
     * is ready, the binding is the same object as currentDocument, the shown url is allowed, the
     * policy still treats the binding as current and its session equals one fetched just now;
     * every other path returns false.
     */
    fun isGrantValid(binding: Binding): Boolean {
        val provider = grantProvider
        if (provider != null && !released && bridgeReady && currentDocument === binding) {
            if (policy.isAllowedUrl(webView.url.orEmpty())) {
                val session = provider()
                if (policy.isCurrent(binding) && binding.session == session) return true
            }
        }
        return false
    }

    /**
     * In asset mode the url only has to pass the allow check, and then the fixed reader page loads
     * in its place.
     */
    fun navigate(url: String) {
        if (policy.isAppAssetsOrigin()) {
            if (policy.isAllowedUrl(url)) loadReader()
            return
        }
        if (released || !policy.isAllowedUrl(url)) return
        // Clearing the pending reload before loading keeps the resume observer from replaying an
        // older url.
        pendingUrl = null
        pendingLoad = false
        webView.loadUrl(url)
    }

    fun loadReader() {
        // Resetting first closes any earlier binding and removes an earlier start script before a
        // new one is added.
        resetBridge()
        if (!released && isFeatureEnabled("WEB_MESSAGE_LISTENER") && isFeatureEnabled("DOCUMENT_START_SCRIPT")) {
            val url = "${policy.origin}/739/roadbooks-local.html"
            // The token from beginNavigation is confirmed and then used for the grant; if no grant
            // comes back, the method returns with the bridge reset and no load started.
            loadToken = policy.beginNavigation(url)
            policy.confirmNavigation(loadToken, url)
            val binding = policy.issueGrant(loadToken, url) ?: return
            currentDocument = binding
            readerPending = true
            bridgeReady = false
            // Exposes the reader bridge only to the top-level reader document.
            val script = """
            (() => {
              if (window.top !== window || location.href !== ${JSONObject.quote(url)}) return;
              Object.defineProperty(window, 'xingpuLocalReader', {value:Object.freeze({
                documentNonce:${JSONObject.quote(binding.nonce)},
                locale:${JSONObject.quote(localeProvider().languageTag)},
                postMessage:message => window.xingpuLocalNative.postMessage(JSON.stringify(message))
              }), configurable:false, writable:false});
            })();
        """.trimIndent()
            // The script is injected only into documents from policy.origin, and its handle is
            // kept so resetBridge can remove it; the values pass through JSONObject.quote, so they
            // reach the page as string literals.
            scriptHandle = WebViewCompat.addDocumentStartJavaScript(
                webView,
                script,
                setOf(policy.origin),
            )
            webView.loadUrl(url)
            return
        }
        onResult(false, true)
    }

    fun handleMessage(document: Binding, message: String) {
        if (!bridgeReady || !policy.isCurrent(document) || !webView.url.orEmpty().let(policy::isAllowedUrl)) return
        val json = runCatching { JSONObject(message) }.getOrNull() ?: return
        // The key set must match exactly, so a message that also carries an "id" key, or lacks
        // "params", is dropped.
        if (json.keys().asSequence().toSet() != setOf("version", "requestId", "documentNonce", "method", "params")) return
        // version must be numeric and equal 1 after toInt(); requestId and documentNonce must be
        // strings, and params must be an object.
        val version = json.opt("version") as? Number
        val requestId = json.opt("requestId") as? String
        val documentNonce = json.opt("documentNonce") as? String
        val params = json.optJSONObject("params")
        if (version?.toInt() != 1 || requestId == null || documentNonce == null || params == null) return
        val works = GrantManager.worksPattern
        val method = json.optString("method")
        if (method !in setOf("listArticles", "selectArticle", "requestLogin", "requestTravel", "close", "presentationObserved", "directoryPresentation")) return
        // The policy decides whether the nonce and request id are accepted for this binding; if it
        // rejects them, the message is dropped.
        if (!policy.addGrantedUrl(document, documentNonce, requestId)) return
        webView.visibility = View.VISIBLE
        // onReady gets the binding and the whole message, plus a callback that sends reading state
        // back to the same binding with NoOpStringFunction as beforeSend.
        onReady(document, json) { state -> sendReadingState(document, state, NoOpStringFunction) }
    }

    // Answers a request that came through the message port.
    fun sendReply(port: WebMessagePort, document: Binding, requestId: String, response: JSONObject) {
        // Replies go only through the port held now, so a port left from an earlier document is
        // refused by identity.
        if (released || port !== messagePort || !policy.isCurrent(document)) return
        port.postMessage(WebMessage(JSONObject().put("version", 1).put("requestId", requestId).put("documentNonce", document.nonce).put("result", response).toString()))
    }

    fun sendReadingState(document: Binding, state: JSONObject, beforeSend: (String) -> Any?) {
        if (released || !bridgeReady || !policy.isCurrent(document) || !webView.url.orEmpty().let(policy::isAllowedUrl)) return
        if (grantProvider != null) {
            val wasOpen = articleOpen
            // Open only when readOnly is true, page is "article", status is "ready" and an article
            // object is present; status "loading", for example, makes it false and clears the
            // pending fields.
            articleOpen = state.optBoolean("readOnly") && state.optString("page") == "article" && state.optString("status") == "ready" && state.optJSONObject("article") != null
            if (!articleOpen) { pendingState = null
                pendingResult = null
                pendingId = null }
            if (state.optString("status") == "unavailable") {
                activeSession = null
                pendingSession = null
            }
            // Set only on a closed-to-open change while no session is active.
            if (articleOpen && !wasOpen && activeSession == null) needsRefresh = true
        }
        // Each send gets a fresh id, which is handed to beforeSend before the script runs.
        val requestId = "native_${UUID.randomUUID()}"
        beforeSend(requestId)
        // The call is guarded, so it does nothing if the page has not defined
        // __xingpuLocalReaderReceive, and its result is discarded.
        webView.evaluateJavascript(
            "window.__xingpuLocalReaderReceive && window.__xingpuLocalReaderReceive(${
                JSONObject()
                    .put("version", 1)
                    .put("requestId", requestId)
                    .put("documentNonce", document.nonce)
                    .put("method", "readingState")
                    .put("params", state)
            });",
            null,
        )
    }

    /**
     * Can run more than once: the nullable handles are checked, so a second call only clears flags
     * and calls policy.reset again.
     */
    fun resetBridge() {
        activeSession = null
        pendingSession = null
        articleOpen = false
        pendingState = null
        pendingResult = null
        needsRefresh = false
        pendingId = null
        bridgeReady = false
        pendingMessages.clear()
        scriptHandle?.remove()
        scriptHandle = null
        pendingUrl = null
        pendingLoad = false
        // onDocumentClosed gets the old nonce before the binding is dropped.
        currentDocument?.let { onDocumentClosed(it.nonce) }
        currentDocument = null
        messagePort?.close()
        messagePort = null
        policy.reset()
    }
}

/** The name the reader's other files give the controller. */
typealias BridgeWebController = ArticleWebController
