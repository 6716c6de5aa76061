/*
 * Sends a local image file to WeChat as a media message and reports the outcome through a Boolean
 * callback. Each call takes a transaction id and that callback. It builds an image object from
 * imagePath, attaches thumbData as the thumbnail and wraps both in a SendMessageToWX request. The
 * callback gets false when imagePath is null, when the handler has no api, or when sendReq returns
 * false; otherwise the SDK's send callback supplies the value.
 */
package app.bridge

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.SendReqCallback

class ImageShareAction(val imagePath: String?, val handler: WechatApiHandler, val thumbData: ByteArray?) : Function2<String, (Boolean) -> Unit, Unit> {
    override fun invoke(transaction: String, sent: (Boolean) -> Unit) {
        val path = this.imagePath;
        val callback: (Boolean) -> Unit = sent;
        if (path == null) {
            callback(false);
        } else {
            val message: WXMediaMessage = WXMediaMessage();
            val wxImageObject: WXImageObject = WXImageObject();
            wxImageObject.imagePath = path;
            message.mediaObject = wxImageObject;
            message.thumbData = this.thumbData;
            val sendMessageToWX_Req: SendMessageToWX.Req = SendMessageToWX.Req();
            sendMessageToWX_Req.transaction = transaction;
            sendMessageToWX_Req.message = message;
            sendMessageToWX_Req.scene = 0;
            val wXAPI: IWXAPI? = this.handler.api;
            if (wXAPI == null) {
                callback(false);
            } else if (!wXAPI.sendReq(sendMessageToWX_Req, SendReqCallback { callback(it) }))
                callback(false)
        };
    };
}
