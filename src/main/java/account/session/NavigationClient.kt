/*
 * Closes the session state whenever the current WebView leaves its one expected page: a second
 * page start, any link navigation, a main-frame load error or a renderer crash. Events from other
 * WebViews are ignored.
 */
package account.session

import android.graphics.Bitmap
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

internal class NavigationClient(private val bridge: NetworkSessionState) : WebViewClient() {
    private var pageFinished = false

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        if (bridge.currentWebView() !== view) return
        // Only the first load of the document's own URL is accepted
        if (!pageFinished && bridge.currentDocument?.documentId == url && bridge.guard.isAllowedUrl(url)) {
            // Once this is set, any later start of the current view, including a reload of the
            // same URL, closes the state.
            pageFinished = true
            return
        }
        bridge.close()
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        if (bridge.currentWebView() === view) bridge.close()
        // Returning true cancels every navigation, even for views that are not current.
        return true
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (bridge.currentWebView() === view && request.isForMainFrame) bridge.close()
    }

    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        if (bridge.currentWebView() === view) bridge.close()
        return true
    }
}
