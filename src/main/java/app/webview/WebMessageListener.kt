/*
 * Handles messages on the controller's port. A message is used only while the controller is live,
 * the port and document are current, and the page URL is allowed. It must be JSON of at most 32768
 * characters with version 1 and a params object. Its document nonce and requestId must then be
 * accepted by addGrantedUrl. It is passed to onReady with a reply function.
 */
package app.webview

import android.webkit.WebMessage
import android.webkit.WebMessagePort
import org.json.JSONObject

/** The port's callback: the name the controller gives it. */
typealias PortMessageCallback = WebMessageListener

class WebMessageListener(
    val controller: ArticleWebController,
    val document: Binding,
    val port: WebMessagePort,
) : WebMessagePort.WebMessageCallback() {
    override fun onMessage(eventPort: WebMessagePort, message: WebMessage) {
        if (controller.released || eventPort !== controller.messagePort || !controller.policy.isCurrent(document)) return
        val current = controller.webView.url.orEmpty()
        if (!controller.policy.isAllowedUrl(current)) return
        val data = message.data?.takeIf { it.length <= 32768 } ?: return
        val request = runCatching { JSONObject(data) }.getOrNull() ?: return
        val requestId = request.optString("requestId")
        if (request.optInt("version") != 1 || request.optJSONObject("params") == null) return
        if (!controller.policy.addGrantedUrl(document, request.optString("documentNonce"), requestId)) return
        // Only the first reply is sent; later ones are dropped.
        var replied = false
        controller.onReady(document, request) { response: JSONObject ->
            if (!replied) {
                replied = true
                controller.sendReply(port, document, requestId, response)
            }
        }
    }
}
