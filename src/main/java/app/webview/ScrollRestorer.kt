/*
 * Runs before each draw of the WebView to either restore a saved reading position or capture the
 * current one, never both in one pass. Each script first compares the page's documentNonce with
 * the current grant's nonce. Each run also stores a fresh token in a host field, so only one
 * restore or one capture is in flight at a time, and ScrollStateCallback receives that token.
 */
package app.webview

import android.view.ViewTreeObserver
import android.webkit.WebView
import org.json.JSONArray
import org.json.JSONObject

class ScrollRestorer(val host: BridgeWebController) : ViewTreeObserver.OnPreDrawListener {
    /**
     * Always returns true, so drawing is never held back, even when nothing is done.
     */
    override fun onPreDraw(): Boolean {
        val document = host.currentDocument ?: return true
        // Nothing runs for a closed article or for a document whose grant no longer holds.
        if (!host.articleOpen || !host.isGrantValid(document)) return true

        val position = host.activeSession
        val webView = host.webView
        val nonce = document.nonce
        // A saved session position means restore; otherwise a capture runs only when a refresh was
        // requested.
        if (position != null) {
            if (host.pendingResult == null) {
                val token = Any().also { host.pendingResult = it }
                // The anchor is the child-index path from the article to a text node, the
                // character offset, that character's distance below the header, and a 0 to 1
                // scroll fraction.
                val anchor = JSONObject()
                    .put("path", JSONArray(position.path))
                    .put("offset", position.offset)
                    .put("top", position.top)
                    .put("progress", position.progress)
                // The script scrolls so the saved character sits top pixels below the header; an
                // offset of 10 in a 4-character node is clamped to 3. If the node is gone, it
                // scrolls by fraction instead: with scrollHeight 3000 and innerHeight 1000,
                // progress 0.25 gives y 500.
                webView.evaluateJavascript(
                    """
            (function() {
              if (!window.xingpuLocalReader || window.xingpuLocalReader.documentNonce !== ${JSONObject.quote(nonce)}) return false;
              var article = document.querySelector('article');
              if (!article || !article.getClientRects().length || innerHeight <= 0) return false;
              var position = $anchor, node = article;
              for (var i=0; i<position.path.length && node; i++) node = node.childNodes[position.path[i]];
              var restored = false;
              if (position.path.length && node && node.nodeType === Node.TEXT_NODE && node.length) {
                var offset = Math.min(position.offset,node.length-1);
                var range = document.createRange(); range.setStart(node,offset); range.setEnd(node,offset+1);
                var rect = range.getBoundingClientRect();
                if (rect.height) {
                  var header = document.querySelector('header');
                  scrollBy(0,rect.top-(header ? header.getBoundingClientRect().bottom : 0)-position.top);
                  restored = true;
                }
              }
              if (!restored) scrollTo(0,Math.max(0,document.documentElement.scrollHeight-innerHeight)*position.progress);
              return {y:scrollY};
            })()
        """.trimIndent(),
                    ScrollStateCallback(host, token, document, 1)
                )
            }
        } else if (host.needsRefresh && host.pendingState == null) {
            val token = Any().also { host.pendingState = it }
            // Cleared before the script runs, so one request yields exactly one capture.
            host.needsRefresh = false
            // The script probes the character 24px inside the article's left edge and 8px below
            // the header. It walks up at most 32 levels to build the index path, and it falls back
            // to progress alone when no visible text node is found.
            webView.evaluateJavascript(
                """
            (function() {
              if (!window.xingpuLocalReader || window.xingpuLocalReader.documentNonce !== ${JSONObject.quote(nonce)}) return null;
              var article = document.querySelector('article');
              if (!article || !article.getClientRects().length) return null;
              var maximum = Math.max(0, document.documentElement.scrollHeight - innerHeight);
              var fallback = {path:[],offset:0,top:0,progress:maximum ? Math.max(0,Math.min(1,scrollY/maximum)) : 0};
              var header = document.querySelector('header');
              var top = header ? header.getBoundingClientRect().bottom : 0;
              var x = Math.max(1,Math.min(innerWidth-1,article.getBoundingClientRect().left+24));
              var caret = document.caretRangeFromPoint && document.caretRangeFromPoint(x,Math.min(innerHeight-1,top+8));
              var text = caret && caret.startContainer;
              if (!text || text.nodeType !== Node.TEXT_NODE || !text.length || !article.contains(text)) return fallback;
              var offset = Math.min(caret.startOffset,text.length-1);
              var probe = document.createRange(); probe.setStart(text,offset); probe.setEnd(text,offset+1);
              var rect = probe.getBoundingClientRect();
              if (!rect.height || rect.bottom <= top || rect.top >= innerHeight) return fallback;
              var path = [], node = text;
              while (node !== article) {
                if (!node.parentNode || path.length >= 32) return fallback;
                path.unshift(Array.prototype.indexOf.call(node.parentNode.childNodes,node)); node = node.parentNode;
              }
              return {path:path,offset:offset,top:rect.top-top,progress:fallback.progress};
            })()
        """.trimIndent(),
                ScrollStateCallback(host, token, document, 0)
            )
        }
        return true
    }
}
