/*
 * Runs the page-load lifecycle for an ArticleWebController and answers in-page resource requests,
 * with all shared state held on the controller. Behaviour splits on policy.isAppAssetsOrigin(). In
 * app-assets mode, requests are served from the routed asset loaders, and commit marks the bridge
 * ready and drains queued messages. Otherwise, onPageStarted resets the bridge, takes a navigation
 * token and clears nonce. onPageCommitVisible confirms that token, and onPageFinished stores the
 * URL in nonce before initialising the bridge.
 */
package app.webview

import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.elnotra.ArticleResource
import account.session.WebUtils
import account.session.WebUtils.notFoundResponse
import account.session.WebUtils.okResponse
import webview.compat.WebAssetRoot
import com.ixtanor.core.shared.XpArticleAssetBytes
import com.ixtanor.core.shared.XpArticleSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import java.io.ByteArrayInputStream

class ArticleWebViewClient(
    val controller: ArticleWebController,
) : WebViewClient() {

    override fun onPageCommitVisible(view: WebView, url: String) {
        // Ignores callbacks that arrive after release or after the page counts as loaded, that
        // come from another WebView, or whose URL is no longer the view's current URL.
        if (controller.released || controller.pageLoaded || view !== controller.webView || view.url != url) return
        val policy = controller.policy
        if (policy.isAppAssetsOrigin()) {
            val document = controller.currentDocument
            if (document != null) {
                controller.bridgeReady = true
                // The queue is copied and then emptied before dispatch, so each queued message is
                // handled once, in the order it was queued.
                val queued = controller.pendingMessages.toList()
                controller.pendingMessages.clear()
                queued.forEach { controller.handleMessage(document, it) }
            }
        } else {
            // The token comes from the beginNavigation call made in onPageStarted.
            policy.confirmNavigation(controller.loadToken, url)
            // nonce equals url only when onPageFinished already ran for this URL since
            // onPageStarted reset it to null.
            if (controller.nonce == url) controller.initBridge(url)
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        if (controller.released || view !== controller.webView || view.url != url) return
        controller.nonce = url
        // Reports that loading stopped, passing whether the page was marked loaded.
        controller.onResult(false, controller.pageLoaded)
        if (!controller.policy.isAppAssetsOrigin()) {
            controller.initBridge(url)
        }
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        val policy = controller.policy
        if (policy.isAppAssetsOrigin()) {
            // A start is only honoured when a reader load is pending and the URL is allowed; the
            // flag is consumed so a later start is not honoured again.
            if (controller.readerPending && policy.isAllowedUrl(url)) {
                controller.readerPending = false
                controller.pageLoaded = false
                controller.onBeforeSend(url)
                controller.onResult(true, false)
            } else {
                // Any other start in this mode is closed at once through the controller.
                controller.onPageFinished(view)
            }
        } else {
            // The nonce is cleared so commit cannot initialise the bridge before this navigation
            // finishes.
            controller.resetBridge()
            controller.loadToken = policy.beginNavigation(url)
            controller.nonce = null
            controller.pageLoaded = false
            controller.onBeforeSend(url)
            controller.onResult(true, false)
        }
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Sub-resource errors are ignored; only a failed main document ends the page.
        if (request.isForMainFrame) controller.onPageFinished(view)
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, response: WebResourceResponse) {
        if (request.isForMainFrame && response.statusCode >= 400) controller.onPageFinished(view)
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        // The default super implementation returns null, which leaves loading to WebView.
        if (!controller.policy.isAppAssetsOrigin()) return super.shouldInterceptRequest(view, request)
        val loader = controller.bridgeHandler
        val uri = request.url
        // Requires https on the asset host with no port or port 443, no user info, query or
        // fragment, and a path with no percent-escapes, because such a path makes encodedPath
        // differ from path; for example "/a%2Fb" decodes to "/a/b" and is rejected.
        val allowedUri = uri.scheme == "https" &&
            uri.host == "appassets.androidplatform.net" &&
            uri.port in listOf(-1, 443) &&
            uri.userInfo == null &&
            uri.query == null &&
            uri.fragment == null &&
            uri.encodedPath == uri.path
        if (!allowedUri) return notFoundResponse()

        // Roots are tried in router order and the first match wins; for example root path
        // "/assets/" and path "/assets/css/a.css" give relative "css/a.css".
        for (root in loader.router) {
            val match = matchingHandler(root, uri)
            if (match != null) {
                return resolveRelative(match.loader, uri.path!!.removePrefix(root.path))
            }
        }
        return notFoundResponse()
    }

    // Plain http is never served; only https on the root's authority and path prefix matches.
    private fun matchingHandler(root: WebAssetRoot, uri: Uri): PathHandler? {
        // The authority comparison includes any port text, so "host:443" does not match "host".
        val allowedScheme = uri.scheme == "https" && uri.authority == root.authority
        return if (allowedScheme && uri.path!!.startsWith(root.path)) root.handler else null
    }

    private fun resolveRelative(assetLoader: JalvenorAssetLoader, relative: String): WebResourceResponse {
        val parts = relative.split('/')
        // A path takes the media route only if it is a key of lazyRouter and is made of letter,
        // digit, dot, underscore and hyphen segments; the regex also admits "." and "..", which
        // the segment check then removes.
        val relativeMediaRequest = relative in assetLoader.lazyRouter.value &&
            relative.matches(Regex("[A-Za-z0-9._-]+(/[A-Za-z0-9._-]+)*")) &&
            parts.none { it == "" || it == "." || it == ".." }
        return if (relativeMediaRequest) {
            extensionResponse(assetLoader, relative)
        } else {
            assetResponse(assetLoader, relative)
        }
    }

    private fun extensionResponse(assetLoader: JalvenorAssetLoader, relative: String): WebResourceResponse {
        // The type is the text after the last dot, so "img/a.png" gives "png"; an unlisted type
        // returns not found.
        val mediaType = relative.substringAfterLast('.', relative)
        val mimeType = when (mediaType) {
            "css" -> "text/css"
            "js" -> "text/javascript"
            "html" -> "text/html"
            "png" -> "image/png"
            "woff" -> "font/woff"
            "woff2" -> "font/woff2"
            "svg" -> "image/svg+xml"
            else -> return notFoundResponse()
        }
        // Any exception from the dispatcher becomes a not-found response.
        return runCatching {
            okResponse(mimeType, assetLoader.dispatcher(relative))
        }.getOrElse { notFoundResponse() }
    }

    private fun assetResponse(assetLoader: JalvenorAssetLoader, relative: String): WebResourceResponse {
        // With no current book id, nothing in the article asset route can be served.
        val bookId = assetLoader.config() as String? ?: return notFoundResponse()
        val request = parseAssetRequest(relative.split('/'), bookId) ?: return notFoundResponse()
        val provider = assetLoader.sourceProvider
        val cache = provider.sink ?: return notFoundResponse()
        // Retention is checked under the cache lock before any read starts.
        if (!synchronized(cache.lock) { cache.isRetained(request) }) return notFoundResponse()
        // Reading blocks, so it is never done on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) return notFoundResponse()

        return try {
            // Blocks the calling thread until loadResource finishes on the IO dispatcher.
            val bytes: XpArticleAssetBytes = runBlocking(Dispatchers.IO) {
                loadResource(cache, request)
            }
            var response: WebResourceResponse? = null
            // The book or cache may have changed while reading.
            if (assetLoader.config() == bookId && provider.sink === cache) {
                synchronized(cache.lock) {
                    // Retention is checked again under the lock, because the entry may have been
                    // dropped during the read.
                    if (cache.isRetained(request)) {
                        val stream = ByteArrayInputStream(bytes.bytes)
                        response = okResponse(bytes.mime, RetiredGuardInputStream(assetLoader, bookId, cache, request, stream))
                    }
                }
            }
            // A null response here means one of the rechecks failed.
            response ?: notFoundResponse()
        } catch (_: Exception) {
            notFoundResponse()
        }
    }

    private fun parseAssetRequest(parts: List<String>, bookId: String): ArticleResource? {
        // Expects exactly six segments, for example "article-assets/b1/official/12/34/a.png", in
        // which the second segment must equal the current book id.
        if (parts.size != 6 || parts[0] !in listOf("article-assets", "list-cover-assets") || parts[1] != bookId) return null
        val idHasAllowedCharacters = WebUtils.isSafeIdentifier(bookId) &&
            parts[2] in listOf("official", "personal") &&
            WebUtils.isSafeIdentifier(parts[3]) &&
            WebUtils.isSafeIdentifier(parts[5])
        if (!idHasAllowedCharacters) return null

        // Only non-negative numbers written in canonical decimal form are accepted.
        val subjectId = parts[4].toLongOrNull()?.takeIf { it >= 0L && it.toString() == parts[4] } ?: return null
        val coverRequest = parts[0] == "list-cover-assets"
        // Subject id 0 is accepted only for official cover requests.
        if (subjectId == 0L && (!coverRequest || parts[2] != "official")) return null
        // Official source ids must be positive decimals without leading zeros, such as "12" but
        // not "012".
        if (parts[2] == "official" && !parts[3].matches(Regex("[1-9][0-9]*"))) return null

        val source = XpArticleSource().apply {
            // Kind 1 marks an official source and 2 a personal one.
            kind = if (parts[2] == "official") 1 else 2
            id = parts[3]
        }
        return ArticleResource(coverRequest, source, subjectId, parts[5])
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val policy = controller.policy
        if (policy.isAppAssetsOrigin()) {
            if (request.isForMainFrame) {
                val url = request.url.toString()
                if (policy.isAllowedUrl(url)) controller.loadReader()
            }
            // In app-assets mode WebView never navigates by itself; allowed main-frame URLs go
            // through loadReader instead.
            return true
        }

        // Returning false lets WebView load sub-frames and allowed URLs.
        if (!request.isForMainFrame || policy.isAllowedUrl(request.url.toString())) return false
        // Keeps the current page as the retry target only if that page is itself allowed.
        val retry = view.url?.takeIf(policy::isAllowedUrl)
        controller.resetBridge()
        if (request.url.scheme in listOf("http", "https")) {
            controller.pendingUrl = retry
            // Only blocked http or https URLs are reported; if onError returns false, the page is
            // closed instead.
            if (!controller.onError(request.url.toString())) controller.onPageFinished(view)
        }
        return true
    }
}
