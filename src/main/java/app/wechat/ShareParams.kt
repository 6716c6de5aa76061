package app.wechat

import app.bridge.ConsentHandler
import app.bridge.WechatApiHandler
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.SendReqCallback

/**
 * A link message for WeChat (scene 0 a chat, 1 the moments), sent through the handler's api as
 * WechatAuthClient.sendMessage hands it over; the callback gets false when no request went out.
 */
class ShareParams(
    val shareUrl: String,
    val title: String,
    val summary: String,
    val thumbnailBytes: ByteArray,
    val scene: Int,
) : (ConsentHandler, String, (Boolean) -> Unit) -> Unit {
    override fun invoke(handler: ConsentHandler, transaction: String, sent: (Boolean) -> Unit) {
        val message = WXMediaMessage(WXWebpageObject(shareUrl))
        message.title = title
        message.description = summary
        message.thumbData = thumbnailBytes.takeIf { it.isNotEmpty() }
        val request = SendMessageToWX.Req()
        request.transaction = transaction
        request.message = message
        request.scene = scene
        val api = (handler as WechatApiHandler).api
        if (api == null || !api.sendReq(request, SendReqCallback { sent(it) })) sent(false)
    }
}
