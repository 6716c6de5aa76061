package stubs

import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import com.tencent.mm.opensdk.channel.a.b
import com.tencent.mm.opensdk.modelmsg.SendAuth
import java.security.MessageDigest
import org.robolectric.Shadows.shadowOf

/**
 * Stands in for the WeChat app (com.tencent.mm), which is not on the machine, as the OpenSDK
 * (com.tencent.mm.opensdk, used as it is) meets it: [install] puts its package, signed with the
 * certificate the SDK checks, into Robolectric's package manager; [answerAuth] plays WeChat's answer
 * to the auth request the app's SDK started: it reads the SendAuth request from the intent, and
 * sends the app's WXEntryActivity the reply intent the SDK parses, an approval whose code is made
 * from the request.
 */
object StandInWechat {
    private const val PACKAGE = "com.tencent.mm"

    fun install(app: Application) {
        // The certificate the SDK checks WeChat's package against.
        val field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }
        val info = PackageInfo().apply {
            packageName = PACKAGE
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(field.get(null) as String))
        }
        shadowOf(app.packageManager).installPackage(info)
    }

    /** The reply to the last auth request sent to WeChat, or null when none was sent. */
    fun answerAuth(app: Application): Intent? {
        val shadow = shadowOf(app)
        var sent: Intent? = shadow.nextStartedActivity
        while (sent != null && (sent.component?.packageName != PACKAGE || sent.getIntExtra("_wxapi_command_type", 0) != 1)) {
            sent = shadow.nextStartedActivity
        }
        val request = SendAuth.Req(sent?.extras ?: return null)
        val caller = sent.getStringExtra("_mmessage_appPackage") ?: return null
        val code = MessageDigest.getInstance("SHA-256").digest("${request.transaction}:${request.state}".toByteArray())
            .joinToString("") { "%02x".format(it) }.take(32)
        val extras = Bundle()
        SendAuth.Resp().apply {
            errCode = 0
            transaction = request.transaction
            state = request.state
            this.code = code
        }.toBundle(extras)
        val sdkVersion = 638067200
        return Intent().setClassName(caller, "$caller.wxapi.WXEntryActivity")
            .putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_sdkVersion", sdkVersion)
            .putExtra("_mmessage_appPackage", PACKAGE)
            .putExtra("_mmessage_checksum", b.a(null, sdkVersion, PACKAGE))
    }
}
