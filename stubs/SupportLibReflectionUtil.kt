package org.chromium.support_lib_glue

import java.lang.reflect.InvocationHandler
import stubs.StandInWebView

/**
 * Stands in for the WebView engine's glue class that androidx.webkit looks up through
 * WebView.getWebViewClassLoader(); its factory is the engine stand-in of stubs.StandInWebView.
 */
object SupportLibReflectionUtil {
    @JvmStatic
    fun createWebViewProviderFactory(): InvocationHandler = StandInWebView.factory
}
