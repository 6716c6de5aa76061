/*
 * Ignores the Boolean result, and loads script into the view only if the state is open, the view
 * and document are unchanged, and the guard allows the document URL from the base origin.
 */
package account.session

import android.webkit.ValueCallback
import android.webkit.WebView

internal class ScriptResultCallback(
    private val state: NetworkSessionState,
    private val view: WebView,
    private val session: AccountDocument,
    private val script: String,
) : ValueCallback<Boolean> {
    override fun onReceiveValue(result: Boolean?) {
        if (!state.isClosed && state.currentWebView() === view && state.currentDocument === session && state.guard.isAllowedRequest(session, session.documentId, state.guard.baseOrigin, isMainFrame = true, requireCurrentSession = true)) {
            view.loadUrl(script)
        }
    }
}
