/*
 * Drives the account screen through MainActivity under Robolectric, using Shell to sign in, launch
 * and tap, and reaching into the hosted WebView to play the account page's side of its message
 * bridge. The bridge tests first send bootstrapSession with an empty nonce and then pass the
 * returned documentNonce with every later request; the app's replies pile up on the WebView and
 * are matched by requestId. The other two tests stay on native screens: the deletion request with
 * its confirmation dialog, and the feedback form fed an image through a shadowed picker result.
 */
package app.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import app.R
import com.ixtanor.ui.MainActivity
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StandInAccountWeb
import stubs.StandInWebView

/** The account screen's jobs from MainActivity: the account pages, the deletion request, feedback. */
@RunWith(RobolectricTestRunner::class)
class AccountPagesTest {
    /**
     * An empty rule launches no activity; each test launches MainActivity through Shell, which
     * uses this rule to wait and to find nodes.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Built once per test instance, so its init resets the first-launch flags and sets up the
     * startup provider before each test body.
     */
    private val shell = Shell(compose)

    /** The account host's WebView, as the stand-in engine holds it, once its bridge is open. */
    private fun hostPage(scenario: ActivityScenario<MainActivity>): StandInWebView? {
        // Depth-first search that checks a view before its children, in child index order, and
        // returns the first WebView found.
        fun find(view: View): WebView? = view as? WebView ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        var page: StandInWebView? = null
        // onActivity runs the block on the main thread, so the result is carried out through a
        // local var.
        scenario.onActivity { activity -> page = find(activity.window.decorView)?.let(StandInWebView::of) }
        // Null until the page has registered the "xingpuAccount" listener, which lets callers poll
        // this until the bridge is open.
        return page?.takeIf { "xingpuAccount" in it.listeners }
    }

    /** Posts a request as the account page does and returns the app's reply to it. */
    private fun page(scenario: ActivityScenario<MainActivity>, method: String, nonce: String): JSONObject {
        // Throws if the bridge is not open; every caller first waits for the loaded URL.
        val page = hostPage(scenario)!!
        // The id is the number of replies so far, giving r0, r1, r2 as long as each reply lands
        // before the next request.
        val id = "r" + page.replies.size
        page.postMessage("xingpuAccount", JSONObject().put("version", 1).put("requestId", id).put("documentNonce", nonce).put("method", method).put("params", JSONObject()).toString())
        // Waits up to ten seconds for a reply carrying this id; replies to other ids are ignored.
        compose.waitUntil(10_000) { page.replies.any { JSONObject(it).optString("requestId") == id } }
        return JSONObject(page.replies.first { JSONObject(it).optString("requestId") == id })
    }

    @Test
    fun theEmailOfABindLinkIsBoundThroughTheAccountPageAndShowsOnTheAccountScreen() {
        // The account has WeChat only, so the bind link adds e-mail as a second linked method.
        shell.signInByWechat()
        val link = StandInAccountWeb.mailEmailBind(shell.app, "lin@example.com")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(shell.app, MainActivity::class.java)
        shell.launch(intent).use { scenario ->
            shell.click("privacy.accept")
            // The link opens the account host on the bind page.
            shell.await(hasTestTag("account.host.page"))
            // Waits until the host has loaded exactly the link's URL, so the bridge belongs to the
            // bind page.
            compose.waitUntil(10_000) { hostPage(scenario)?.lastLoadedUrl == link }
            // The bootstrap reply supplies the nonce that each later request must carry.
            val nonce = page(scenario, "bootstrapSession", "").getString("documentNonce")
            val bound = page(scenario, "verifyEmailBind", nonce)
            assertEquals(true, bound.getJSONObject("result").getBoolean("hasEmail"))
            page(scenario, "close", nonce)
            // close removes the host page; the wait ends once its tag is gone.
            compose.waitUntil(10_000) { !shell.shown(hasTestTag("account.host.page")) }
            shell.click("tab.me")
            shell.click("me.accountCard")
            // E-mail and WeChat are linked.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("已开启").fetchSemanticsNodes().size == 2 }
        }
    }

    @Test
    fun aRequestWithoutItsDocumentsNonceIsRefused() {
        shell.signInByWechat()
        val link = StandInAccountWeb.mailEmailBind(shell.app, "lin@example.com")
        shell.launch(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(shell.app, MainActivity::class.java)).use { scenario ->
            shell.click("privacy.accept")
            compose.waitUntil(10_000) { hostPage(scenario)?.lastLoadedUrl == link }
            // A wrong nonce gets an error object with code STALE_DOCUMENT instead of a result.
            assertEquals("STALE_DOCUMENT", page(scenario, "verifyEmailBind", "not-the-nonce").getJSONObject("error").getString("code"))
        }
    }

    @Test
    fun aDeletionRequestIsConfirmed() {
        shell.signInByEmail("lin@example.com")
        shell.launch().use {
            shell.openMe()
            shell.click("me.accountCard")
            // The account's methods have loaded: the list ends with the deletion item.
            shell.awaitText("已开启")
            // The deletion item can lie below the visible part of the list, so it is scrolled to
            // first.
            compose.onNode(hasScrollAction()).performScrollToNode(hasTestTag("account.delete"))
            shell.click("account.delete")
            // A clickable node with the delete label inside a dialog, so only the confirmation
            // button matches.
            shell.click(hasText(shell.app.getString(R.string.account_delete)) and hasClickAction() and hasAnyAncestor(isDialog()))
            shell.await(hasTestTag("account.deletionRequested"))
            // The confirmation closed with the request.
            compose.onAllNodes(isDialog()).assertCountEquals(0)
        }
    }

    @Test
    fun feedbackWithOneImageIsAcceptedAndAnEmptyOneRefused() {
        shell.signInByEmail("lin@example.com")
        // The picker result below points at this file in the cache directory.
        val image = File(shell.app.cacheDir, "screen.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 1, 2, 3)) }
        shell.launch().use { scenario ->
            shell.openMe()
            shell.clickRow(shell.app.getString(R.string.feedback_title))
            shell.click("feedback.addImage")
            scenario.onActivity { activity ->
                val picker = shadowOf(activity).nextStartedActivityForResult
                shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
            }
            shell.await(hasTestTag("feedback.image"))
            // Without a message there is nothing to send.
            compose.onNodeWithTag("feedback.submit").assertIsNotEnabled()
            // Typing any message makes submit enabled.
            compose.onNodeWithTag("feedback.message").performTextInput("截图里的地图没有加载")
            shell.click("feedback.submit")
            shell.await(hasTestTag("feedback.submitted"))
            // After submitting, exactly one attached image is still shown.
            compose.onAllNodes(hasTestTag("feedback.image")).assertCountEquals(1)
        }
    }
}
