/*
 * Holds the WeChat api instance for one application context and forwards authorization responses.
 * WechatAuthClient builds the api through dispatcher and stores it in api. onResp passes only
 * SendAuth responses on to onAuthResponse, as transaction, state, code and error code; it ignores
 * all other responses and all requests.
 */
package app.bridge

import android.content.Context
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WechatApiHandler(context: Context, val onAuthResponse: (String?, String?, String?, Int) -> Unit) : ConsentHandler, IWXAPIEventHandler {
    val dispatcher: (Context, String, Boolean) -> IWXAPI;

    var api: IWXAPI? = null;

    val appContext: Context;
    override fun onReq(request: BaseReq) {};
    override fun onResp(response: BaseResp) {
        if (response is SendAuth.Resp) {
            val sendAuthResp: SendAuth.Resp = response as SendAuth.Resp;
            onAuthResponse(response.transaction, sendAuthResp.state, sendAuthResp.code, response.errCode);
        };
    };

    init {
        this.dispatcher = WxApiFactory();
        this.appContext = context.applicationContext;
    };
}
