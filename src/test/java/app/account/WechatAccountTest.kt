/*
 * Tests WeChat sign-in and binding through MainActivity, with StandInWechat installed to answer
 * the auth request the app sends. Once the app has sent its request, wechatApproves polls for
 * WeChat's answer and delivers it by creating WXEntryActivity with that intent. The last test
 * skips the install, so the flow stops at an error and the guest stays signed out.
 */
package app.account

import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import app.R
import cn.ralvavel.xpzj.wxapi.WXEntryActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.StandInWechat

/** WeChat sign-in and binding from MainActivity, with WeChat played as it answers the OpenSDK. */
@RunWith(RobolectricTestRunner::class)
class WechatAccountTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val shell = Shell(compose)

    /** WeChat's approval of the auth request the app sent it, delivered to WXEntryActivity. */
    private fun wechatApproves() {
        // Null until an answer exists; set inside the wait's lambda and read after it.
        var reply: Intent? = null
        // answerAuth is polled for up to ten seconds, since the app sends its request
        // asynchronously after the disclosure is confirmed.
        compose.waitUntil(10_000) { reply = StandInWechat.answerAuth(shell.app); reply != null }
        // Only create() is driven on the entry activity, with WeChat's reply as its intent.
        Robolectric.buildActivity(WXEntryActivity::class.java, reply).create()
    }

    @Test
    fun aGuestSignsInWithWechatIsRestoredAfterARestartAndSignsOut() {
        // Installed before launch so the app finds WeChat when the sign-in starts.
        StandInWechat.install(shell.app)
        shell.launch().use {
            shell.openMe()
            shell.click("me.signIn")
            // WeChat needs the terms agreed to, then the SDK's disclosure consented to.
            shell.click("login.wechat")
            // Without agreement the first tap only shows the agreement error.
            shell.await(hasTestTag("login.agree.error"))
            shell.click("login.agree")
            shell.click("login.wechat")
            shell.awaitText("本文件为第三方 SDK 说明（third-party-sdks）。")
            shell.click("wechat.disclosure.confirm")
            wechatApproves()
            shell.await(hasTestTag("me.accountCard") and hasText("微信用户", substring = true))
        }
        // The second launch checks that the WeChat session is restored after a new process.
        shell.newProcess()
        shell.launch().use {
            shell.click("tab.me")
            shell.await(hasTestTag("me.accountCard") and hasText("微信用户", substring = true))
            shell.clickRow(shell.app.getString(R.string.me_logout))
            // The dialog ancestor and click action pick the confirmation button, not the logout
            // row behind it.
            shell.click(hasText(shell.app.getString(R.string.auth_logout_confirm_action)) and hasClickAction() and hasAnyAncestor(isDialog()))
            // The guest shell: the me tab offers the sign-in again.
            shell.await(hasTestTag("me.signIn"))
        }
    }

    @Test
    fun anEmailAccountBindsWechatFromTheAccountScreen() {
        // WeChat is installed so the bind flow can reach it.
        StandInWechat.install(shell.app)
        shell.signInByEmail("lin@example.com")
        shell.launch().use {
            shell.openMe()
            shell.click("me.accountCard")
            shell.click("account.bindWechat")
            shell.click("wechat.disclosure.confirm")
            wechatApproves()
            // E-mail and WeChat are linked now; Apple is not.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("已开启").fetchSemanticsNodes().size == 2 }
            // Exactly one method stays unlinked.
            compose.onAllNodesWithText("未开启").assertCountEquals(1)
            // The bind entry disappears once WeChat is linked.
            compose.onAllNodes(hasTestTag("account.bindWechat")).assertCountEquals(0)
        }
    }

    @Test
    fun withoutWechatInstalledTheSignInFailsAndTheGuestStays() {
        // StandInWechat is not installed, so after consent the sign-in ends in the login error.
        shell.launch().use {
            shell.openMe()
            shell.click("me.signIn")
            shell.click("login.agree")
            shell.click("login.wechat")
            shell.click("wechat.disclosure.confirm")
            shell.await(hasTestTag("login.error"))
        }
    }
}
