/*
 * Adapts one target object to two callback interfaces: as a WeChat send callback it casts the
 * target to a boolean function and reports the result, and as a WebView message listener it casts
 * the target to a BridgeWebController and forwards page messages. Messages are accepted only from
 * the controller's current main-frame page at the allowed origin, and are queued until the bridge
 * is ready.
 */
package app.bridge

import android.net.Uri
import android.webkit.WebView
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import app.webview.BridgeWebController
import com.tencent.mm.opensdk.openapi.SendReqCallback

class WebCallbackAdapter(
    private val target: Any?,
) : SendReqCallback, WebViewCompat.WebMessageListener {
    constructor(observer: Function2<*, *, *>) : this(observer as Any)

    override fun onSendFinish(success: Boolean) {
        @Suppress("UNCHECKED_CAST")
        val sent = target as (Boolean) -> Unit
        sent(success)
    }

    override fun onPostMessage(
        source: WebView,
        message: WebMessageCompat,
        origin: Uri,
        isMainFrame: Boolean,
        replyProxy: JavaScriptReplyProxy,
    ) {
        val controller = target as BridgeWebController
        val binding = controller.currentDocument ?: return
        // Drops the message if the controller is released, the sender is another WebView or a
        // subframe, the origin without trailing slashes differs from the policy origin, the page
        // URL is not allowed, or the document binding is no longer current.
        if (
            controller.released ||
            source !== controller.webView ||
            !isMainFrame ||
            origin.toString().trimEnd('/') != controller.policy.origin ||
            !controller.policy.isAllowedUrl(source.url ?: "") ||
            !controller.policy.isCurrent(binding)
        ) return
        val value = message.takeIf { it.type == WebMessageCompat.TYPE_STRING }?.data ?: return
        // Only string messages of at most 70000 characters pass.
        if (value.length > 70000) return
        if (controller.bridgeReady) {
            controller.handleMessage(binding, value)
        } else if (controller.pendingMessages.size < 8) {
            controller.pendingMessages += value
        }
    }
}
