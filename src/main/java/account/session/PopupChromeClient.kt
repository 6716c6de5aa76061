/*
 * Refuses every new window by returning false, and closes the state when the current WebView asks
 * to open one.
 */
package account.session

import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebView

internal class PopupChromeClient(private val state: NetworkSessionState) : WebChromeClient() {
    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        if (state.currentWebView() === view) {
            state.close()
        }
        return false
    }
}
