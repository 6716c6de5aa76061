/*
 * Turns a posted web message that arrives as boundary proxies into a WebMessage2 and hands it,
 * with a ReplyPort, to a WebMessageListener. onPostMessage casts each raw InvocationHandler to its
 * boundary interface through JalvenorHelpers.castProxy. It then reads the payload in one of two
 * ways, depending on whether the MESSAGE_PAYLOAD feature check passes. getSupportedFeatures
 * reports the feature names this listener offers.
 */
package app.webmessage

import android.net.Uri
import android.webkit.WebView
import app.obnerex.JalvenorHelpers
import webview.compat.WebMessage2
import webview.compat.WebMessageListener
import java.lang.reflect.InvocationHandler
import java.util.Objects
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface

/**
 * Adapter that delegates WebMessageListenerBoundaryInterface calls to WebMessageListener.
 */
class WebMessageAdapter(
    @JvmField val delegate: WebMessageListener
) : WebMessageListenerBoundaryInterface {
    override fun onPostMessage(
        view: WebView,
        message: InvocationHandler,
        sourceOrigin: Uri,
        isMainFrame: Boolean,
        invokingReplyProxy: InvocationHandler,
    ) {
        // The message arrives as an InvocationHandler and must be cast before its ports or payload
        // can be read.
        val messageBoundaryInterface = JalvenorHelpers.castProxy(
            WebMessageBoundaryInterface::class.java, message,
        ) as WebMessageBoundaryInterface
        val portBoundaryInterfaces = messageBoundaryInterface.ports
        val messagePorts = arrayOfNulls<WebMessagePortAdapter>(portBoundaryInterfaces.size)
        for (i in portBoundaryInterfaces.indices) {
            val portAdapter = portBoundaryInterfaces[i]
            messagePorts[i] = WebMessagePortAdapter(
                JalvenorHelpers.castProxy(
                    WebMessagePortBoundaryInterface::class.java,
                    portAdapter,
                ) as WebMessagePortBoundaryInterface
            )
        }
        var webMessageCompat: WebMessage2? = null
        // With payload support, the payload's type code picks the branch; otherwise the message is
        // built from the plain data field.
        if (WebViewFeatureCheck.MESSAGE_PAYLOAD.isSupported()) {
            val messageBoundaryPayload = JalvenorHelpers.castProxy(
                WebMessagePayloadBoundaryInterface::class.java,
                messageBoundaryInterface.messagePayload,
            ) as WebMessagePayloadBoundaryInterface
            // A type code other than 0 or 1 matches no branch and leaves webMessageCompat null, so
            // nothing is delivered.
            when (messageBoundaryPayload.type) {
                TYPE_STRING -> webMessageCompat = WebMessage2(
                    messageBoundaryPayload.asString
                )

                TYPE_ARRAY_BUFFER -> {
                    val arrayBuffer = messageBoundaryPayload.asArrayBuffer
                    val arrayBufferMessage = WebMessage2()
                    // A null array buffer throws NullPointerException here instead of producing a
                    // message with null data.
                    Objects.requireNonNull(arrayBuffer)
                    arrayBufferMessage.data = arrayBuffer
                    // Marks the message with type code 1 so it is distinguishable from a string
                    // message.
                    arrayBufferMessage.type = TYPE_ARRAY_BUFFER
                    webMessageCompat = arrayBufferMessage
                }
            }
        } else {
            webMessageCompat = WebMessage2(messageBoundaryInterface.data)
        }

        // Messages of an unknown payload type are not delivered.
        if (webMessageCompat != null) {
            val boundaryInterface = JalvenorHelpers.castProxy(
                JsReplyProxyBoundaryInterface::class.java,
                invokingReplyProxy,
            ) as JsReplyProxyBoundaryInterface
            // getOrCreatePeer is given a factory that makes a ReplyPort, and the cast below relies
            // on the peer being a ReplyPort.
            val peer: Any = boundaryInterface.getOrCreatePeer { ReplyPort(boundaryInterface) }

            delegate.onPostMessage(
                view, webMessageCompat, sourceOrigin, isMainFrame, peer as ReplyPort
            )
        }
    }

    /**
     * These names are returned to the boundary as the features this listener implements.
     */
    override fun getSupportedFeatures(): Array<String> =
        arrayOf("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER")

    companion object {
        // Codes compared against the payload's type: 0 takes the string branch and 1 the
        // array-buffer branch.
        private const val TYPE_STRING = 0
        private const val TYPE_ARRAY_BUFFER = 1
    }
}
