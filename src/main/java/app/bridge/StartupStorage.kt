package app.bridge

import android.content.Context

/** Builds the WeChat callback handler over the application context, for the given auth-response callback. */
class StartupStorage(val context: Context) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(onAuthResponse: Any?): Any? =
        WechatApiHandler(context, onAuthResponse as (String?, String?, String?, Int) -> Unit)
}
