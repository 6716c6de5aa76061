/*
 * Theme wrapper that starts dark only when darkTheme is true, with null counting as light, and can
 * switch theme later.
 */
package app.webview

import android.content.Context
import android.view.ContextThemeWrapper
import android.webkit.WebView
import app.ui.support.themeResIdFor

class ThemedContext(
    context: Context,
    darkTheme: Boolean?
) : ContextThemeWrapper(context, (darkTheme == true).themeResIdFor()) {
    var darkTheme = darkTheme

    fun applyTheme(view: WebView?, dark: Boolean) {
        // Skipping an unchanged theme avoids a needless configuration dispatch to the WebView.
        if (darkTheme == dark) return
        darkTheme = dark
        setTheme(dark.themeResIdFor())
        view?.dispatchConfigurationChanged(getResources().getConfiguration())
    }
}
