package account.session

import android.webkit.WebView

/** What the account flow reads from the page's WebView: the address its document was opened at. */
internal class WebContentAdapter(private val view: WebView) {
    val url: String? get() = view.url
}
