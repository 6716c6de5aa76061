/*
 * Wraps the SDK's API factory as a function so another creator can be passed in; the default calls
 * WXAPIFactory.createWXAPI with the context, app id and signature-check flag.
 */
package app.bridge

import android.content.Context
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

@JvmInline
value class WxApiFactory(private val value: (Context, String, Boolean) -> IWXAPI) :
    (Context, String, Boolean) -> IWXAPI by value {
    constructor() : this({ c, id, shouldCheckSig ->
        WXAPIFactory.createWXAPI(c, id, shouldCheckSig)
    })
}
