package stubs

import android.content.Context
import java.io.File
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID

/**
 * Stands in for the account website's part of binding an e-mail (the account pages at
 * https://www.portal.example, a server that is not here): when a signed-in user asks to bind an
 * address, the site mails a bind link, https://www.portal.example/bind-email?token=b_…, whose token
 * the core accepts once for that user (op 63, verifyEmailBind). Here the mail is the link returned;
 * the bind is kept with the stand-in core's session state under the app's core data root.
 */
object StandInAccountWeb {
    fun mailEmailBind(context: Context, email: String): String {
        val core = StandInCore(File(context.filesDir, "xingpu"), null)
        val me = core.me()
        val digest = MessageDigest.getInstance("SHA-256").digest("$me:$email:${UUID.randomUUID()}".toByteArray())
        val token = "b_" + Base64.getUrlEncoder().withoutPadding().encodeToString(digest)
        synchronized(StandInCore.LOCK) {
            core.store.update("session", SessionArea::class.java) { area ->
                area.emailBinds[token] = EmailBindMail().apply { userId = me; this.email = email }
            }
        }
        return "https://www.portal.example/bind-email?token=$token"
    }
}

/** A bind link the website mailed: the user who asked and the address to bind. */
internal class EmailBindMail {
    var userId = ""
    var email = ""
}
