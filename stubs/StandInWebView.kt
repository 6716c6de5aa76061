package stubs

import android.net.Uri
import android.webkit.WebView
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stands in for the device WebView's support library, which androidx.webkit asks for its
 * features and which carries page messages: Robolectric's WebView runs no page and has none. The
 * web-message listener feature is reported (and only it), a listener added to a WebView is kept,
 * and [StandInPage] plays a page of an allowed origin posting to it and reading the replies.
 * Registered in src/test/resources/robolectric.properties.
 */
@Implements(value = WebViewFeature::class, isInAndroidSdk = false)
internal class ShadowWebViewFeature {
    companion object {
        @JvmStatic
        @Implementation
        fun isFeatureSupported(feature: String): Boolean = feature == WebViewFeature.WEB_MESSAGE_LISTENER
    }
}

@Implements(value = WebViewCompat::class, isInAndroidSdk = false)
internal class ShadowWebViewCompat {
    companion object {
        @JvmStatic
        @Implementation
        fun addWebMessageListener(view: WebView, name: String, origins: Set<String>, listener: WebViewCompat.WebMessageListener) {
            StandInPage.listeners.add(StandInPage.Bridge(view, name, origins, listener))
        }

        @JvmStatic
        @Implementation
        fun removeWebMessageListener(view: WebView, name: String) {
            StandInPage.listeners.removeAll { it.view === view && it.name == name }
        }
    }
}

/** A page in a WebView whose bridge the app opened: what it posts and what the app answers. */
object StandInPage {
    internal class Bridge(val view: WebView, val name: String, val origins: Set<String>, val listener: WebViewCompat.WebMessageListener)

    internal val listeners = ArrayList<Bridge>()

    /** The replies the app posted to the page, oldest first. */
    val replies = ArrayList<String>()

    /** The address of the page in the WebView with an open bridge, if there is one. */
    fun url(): String? = listeners.lastOrNull()?.view?.url

    /** Posts [message] as the page of the bridge opened last, from its allowed origin, in the main frame. */
    fun post(message: String) {
        val bridge = listeners.last()
        val proxy = object : JavaScriptReplyProxy() {
            override fun postMessage(message: String) {
                replies.add(message)
            }

            override fun postMessage(message: ByteArray) {
                replies.add(String(message))
            }
        }
        bridge.listener.onPostMessage(bridge.view, WebMessageCompat(message), Uri.parse(bridge.origins.first()), true, proxy)
    }
}
