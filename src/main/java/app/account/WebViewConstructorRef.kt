/*
 * A reusable function object that builds a new WebView for each Context it receives.
 */
package app.account

import android.content.Context
import android.webkit.WebView

class WebViewConstructorRef : (Context) -> WebView {
    override fun invoke(context: Context): WebView = WebView(context)

    companion object {
        @JvmField
        val instance = WebViewConstructorRef()
    }
}
