package stubs

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.util.concurrent.Callable
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/**
 * Stands in for the WebView engine (Chromium, with the glue that androidx.webkit reaches into),
 * which Robolectric does not have. A Robolectric shadow of WebView on top of Robolectric's own,
 * registered in src/test/resources/robolectric.properties:
 * - loadUrl plays a page load on the main looper: onPageStarted, the page fetched through the
 *   WebViewClient's shouldInterceptRequest (so a page of the app's assets comes through the app's
 *   asset loader), onPageCommitVisible, onPageFinished. No script of the page runs.
 * - evaluateJavascript keeps every script with its callback; an answer is the caller's to give.
 * - the engine's glue ([org.chromium.support_lib_glue.SupportLibReflectionUtil], found through
 *   WebView.getWebViewClassLoader) reports the WEB_MESSAGE_LISTENER and DOCUMENT_START_SCRIPT
 *   features and keeps each WebView's message listeners and document-start scripts;
 *   [postMessage] plays the page calling a listener's object (`name.postMessage(data)`); [replies] keeps the answers.
 */
@Implements(WebView::class)
class StandInWebView : ShadowWebView() {
    @RealObject
    private lateinit var view: WebView

    /** Every evaluated script with its callback, in order. */
    val scripts = ArrayList<Pair<String, ValueCallback<String>?>>()

    /** The text of the last page served through the WebViewClient. */
    var page: String? = null

    /** Message listeners by object name, with their allowed origin rules. */
    val listeners = LinkedHashMap<String, Pair<List<String>, InvocationHandler>>()

    val documentStartScripts = ArrayList<String>()

    /** What the app answered the page through a listener's reply proxy, oldest first. */
    val replies = ArrayList<String>()

    @Implementation
    public override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>?) {
        super.loadUrl(url, additionalHttpHeaders)
        Handler(Looper.getMainLooper()).post {
            val client = webViewClient ?: return@post
            client.onPageStarted(view, url, null)
            val request = object : WebResourceRequest {
                override fun getUrl() = Uri.parse(url)
                override fun isForMainFrame() = true
                override fun isRedirect() = false
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }
            page = client.shouldInterceptRequest(view, request)?.data?.use { String(it.readBytes()) }
            client.onPageCommitVisible(view, url)
            client.onPageFinished(view, url)
        }
    }

    @Implementation
    public override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
        scripts += script to callback
    }

    /** The page calls `objectName.postMessage(data)`: the listener gets it from the page's origin. */
    fun postMessage(objectName: String, data: String) {
        val (rules, listener) = listeners.getValue(objectName)
        val url = Uri.parse(view.url)
        val origin = "${url.scheme}://${url.authority}"
        check(origin in rules || "*" in rules) { "$origin may not reach $objectName" }
        val message = handler { method, _ ->
            when (method.name) {
                "getData" -> data
                "getPorts" -> emptyArray<InvocationHandler>()
                else -> null
            }
        }
        val replyProxy = handler { method, args ->
            when (method.name) {
                "getOrCreatePeer" -> (args!![0] as Callable<*>).call()
                "postMessage" -> replies.add(args!![0] as String).let { null }
                else -> null
            }
        }
        listener.invoke(null, ON_POST_MESSAGE, arrayOf(view, message, Uri.parse(origin), true, replyProxy))
    }

    companion object {
        private val ON_POST_MESSAGE: Method = WebMessageListenerBoundaryInterface::class.java.getMethod(
            "onPostMessage", WebView::class.java, InvocationHandler::class.java, Uri::class.java,
            Boolean::class.javaPrimitiveType, InvocationHandler::class.java,
        )

        fun of(view: WebView): StandInWebView = Shadow.extract(view)

        @JvmStatic
        @Implementation
        fun getWebViewClassLoader(): ClassLoader = StandInWebView::class.java.classLoader!!

        /** The engine's factory, as the glue hands it to androidx.webkit. */
        val factory: InvocationHandler = handler { method, args ->
            when (method.name) {
                "getSupportedFeatures" -> arrayOf("WEB_MESSAGE_LISTENER", "DOCUMENT_START_SCRIPT:1")
                "createWebView" -> provider(of(args!![0] as WebView))
                else -> null
            }
        }

        private fun provider(shadow: StandInWebView) = handler { method, args ->
            when (method.name) {
                "addWebMessageListener" -> {
                    @Suppress("UNCHECKED_CAST")
                    shadow.listeners[args!![0] as String] = (args[1] as Array<String>).toList() to args[2] as InvocationHandler
                    null
                }
                "removeWebMessageListener" -> shadow.listeners.remove(args!![0] as String).let { null }
                "addDocumentStartJavaScript" -> {
                    val script = args!![0] as String
                    shadow.documentStartScripts += script
                    handler { removal, _ -> if (removal.name == "remove") shadow.documentStartScripts.remove(script).let { null } else null }
                }
                else -> null
            }
        }

        /** An InvocationHandler that also answers the Object methods a proxy over it is asked. */
        private fun handler(body: (Method, Array<Any?>?) -> Any?): InvocationHandler = object : InvocationHandler {
            override fun invoke(proxy: Any?, method: Method, args: Array<Any?>?): Any? = when (method.name) {
                "hashCode" -> System.identityHashCode(this)
                "equals" -> proxy === args?.get(0)
                "toString" -> "stand-in ${method.declaringClass.simpleName}"
                else -> body(method, args)
            }
        }
    }
}
