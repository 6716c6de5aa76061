/*
 * Runs a back action when kind is 0; any other kind throws IllegalStateException. With a null
 * primary it sends back to the page through its JavaScript receiver; otherwise it runs the
 * fallback held in tertiary.
 */
package app.zalvera

import androidx.compose.runtime.State
import app.webview.BridgeWebController
import java.util.UUID
import org.json.JSONObject

internal class JalvenorTask(
    private val primary: Any?,
    private val secondary: Any?,
    private val tertiary: Any?,
    private val kind: Int
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                // Primary is only tested for null, and secondary is cast to the controller only on
                // this path.
                if (primary as String? == null) {
                    val controller = secondary as BridgeWebController
                    val document = controller.currentDocument
                    if (document == null || controller.released) return Unit
                    val bridgeUrl = controller.policy
                    // All four conditions must hold for the message to be sent; a released
                    // controller or a missing document has already returned earlier.
                    if (!bridgeUrl.isAppAssetsOrigin() ||
                        !controller.bridgeReady ||
                        !bridgeUrl.isCurrent(document) ||
                        !bridgeUrl.isAllowedUrl(controller.webView.url.orEmpty())
                    ) {
                        return Unit
                    }
                    // The envelope uses version 1, a fresh native_back_ request id and the
                    // document's nonce, and the script result is discarded.
                    controller.webView.evaluateJavascript(
                        "window.__xingpuLocalReaderReceive && " +
                            "window.__xingpuLocalReaderReceive(${
                                JSONObject()
                                    .put("version", 1)
                                    .put("requestId", "native_back_${UUID.randomUUID()}")
                                    .put("documentNonce", document.nonce)
                                    .put("method", "back")
                                    .put("params", JSONObject())
                            });",
                        null
                    )
                } else {
                    (tertiary as State<(() -> Unit)?>).value?.invoke()
                }
                Unit
            }
            else -> throw IllegalStateException("JalvenorTask kind " + kind + " is in the pending part")
        }
    }
}
