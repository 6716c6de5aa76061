package webview.compat

import app.webview.PathHandler

/** One path prefix of the app-assets origin and the handler that serves it. */
class WebAssetRoot(val path: String, val handler: PathHandler) {
    val authority = "appassets.androidplatform.net"
}
