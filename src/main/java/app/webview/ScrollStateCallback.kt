/*
 * Handles the results of scroll scripts, each tied to the token that was pending when the script
 * was sent. A reply is used only while that token is still pending and the document's grant is
 * valid, and the token is then cleared. Kind 0 parses a bounded reading position into
 * pendingSession. Any other kind turns a y value into the pixel target pendingId, which
 * ScrollChangeListener uses to tell programmatic scrolling from user scrolling.
 */
package app.webview

import android.webkit.ValueCallback
import org.json.JSONObject
import org.json.JSONTokener

class ScrollStateCallback(
    val webController: ArticleWebController,
    val expectedToken: Any,
    val document: Binding,
    val kind: Int,
) : ValueCallback<String?> {
    override fun onReceiveValue(state: String?) {
        when (kind) {
            0 -> {
                // Replies to a superseded request or for another document are ignored.
                if (webController.pendingState !== expectedToken || !webController.isGrantValid(document)) return
                webController.pendingState = null
                val session = runCatching {
                    // The script result is JSON text; it may hold an object directly, or a string
                    // that holds JSON and is parsed a second time.
                    val result = JSONTokener(state).nextValue()
                    val json = result as? JSONObject ?: JSONObject(result as String)
                    val pathArray = json.getJSONArray("path")
                    // Any failed require or JSON error makes session null.
                    require(pathArray.length() <= 32)
                    val path = (0 until pathArray.length()).map { index ->
                        val step = pathArray.getInt(index)
                        require(step in 0..1000000)
                        step
                    }
                    val offset = json.getInt("offset")
                    require(offset in 0..2000000)
                    val top = json.getDouble("top")
                    require(!top.isInfinite() && !top.isNaN() && -32768.0 <= top && top <= 32768.0)
                    val progress = json.getDouble("progress")
                    require(!progress.isInfinite() && !progress.isNaN() && 0.0 <= progress && progress <= 1.0)
                    ReadingViewport(path, offset, top, progress)
                }.getOrNull()
                if (session != null) {
                    webController.pendingSession = session
                    if (webController.needsRefresh) webController.webView.postInvalidateOnAnimation()
                } else {
                    // If the reply cannot be used, a refresh is still needed.
                    webController.needsRefresh = true
                }
            }

            else -> {
                if (webController.pendingResult !== expectedToken || !webController.isGrantValid(document)) return
                webController.pendingResult = null
                val top = runCatching { JSONObject(state).getDouble("y") }.getOrNull() ?: return
                if (top.isInfinite() || top.isNaN()) return
                // Converts to screen pixels; for example y 100.0 at scale 2.0 gives 200.
                webController.pendingId = (top * webController.webView.scale).toInt()
                webController.activeSession = null
                webController.needsRefresh = false
            }
        }
    }
}
