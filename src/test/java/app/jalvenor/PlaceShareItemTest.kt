package app.jalvenor

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import app.trip.ui2.standInClient
import com.ixtanor.TravelAgentApp
import com.ixtanor.ui.MainActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StandInWechat

/**
 * Sharing a place of the trip day screen as the shell opens it (MainActivity, signed in, a created
 * trip): a stop's menu opens the place share sheet, which previews the place and, once the WeChat SDK
 * terms are accepted, sends the core's share link to WeChat (stubs.StandInWechat stands in for the app);
 * a place changed since its preview is read again before the link goes out.
 */
@RunWith(RobolectricTestRunner::class)
class PlaceShareItemTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = RuntimeEnvironment.getApplication()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun close() {
        scenario?.close()
    }

    private fun waitFor(tag: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }

    private fun click(tag: String) {
        waitFor(tag)
        compose.onNode(hasTestTag(tag)).performClick()
        compose.waitForIdle()
    }

    /** Lin's new trip opened from the trips list, and its first stop's share sheet showing 西湖; the trip's id. */
    private fun openTheFirstStopsShareSheet(): String {
        val canvasId = runBlocking {
            val client = standInClient(context)
            client.authLoginEmail("lin@example.com", "482913", null, null)
            val started = client.tripCreateStart("杭州 1天 西湖", null)
            var creation = started
            while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
            creation.canvasId!!
        }
        StandInWechat.install(RuntimeEnvironment.getApplication())
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.ralvavel.xpzj.androidx-startup")
        TravelAgentApp.defaultModule.firstLaunch.set(false)
        TravelAgentApp.defaultModule.isFirstLaunch = false
        scenario = ActivityScenario.launch(MainActivity::class.java).also { s -> s.onActivity { it.onEnterAnimationComplete() } }
        click("privacy.accept")
        click("tab.trips")
        click("trips.item.$canvasId")
        waitFor("trip.items")

        compose.onAllNodes(hasContentDescription("更多操作")).onFirst().performScrollTo().performClick()
        compose.waitForIdle()
        compose.onAllNodes(hasText("分享")).onLast().performClick()
        waitFor("place.share.name")
        compose.onNode(hasTestTag("place.share.name") and hasText("西湖")).assertExists()
        return canvasId
    }

    /** The link messages sent to WeChat since the last look. */
    private fun sentToWechat(): List<SendMessageToWX.Req> {
        shadowOf(Looper.getMainLooper()).idle()
        return generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .filter { it.component?.packageName == "com.tencent.mm" && it.getIntExtra("_wxapi_command_type", 0) == 2 }
            .map { SendMessageToWX.Req(it.extras) }.toList()
    }

    @Test
    fun aStopIsSharedAsALink() {
        openTheFirstStopsShareSheet()
        click("place.share.confirm")
        compose.onNode(hasText(context.getString(R.string.wechat_disclosure_accept))).performClick()

        var sent: SendMessageToWX.Req? = null
        compose.waitUntil(10_000) { sent = sentToWechat().firstOrNull(); sent != null }
        val message = sent!!.message
        assertEquals("西湖", message.title)
        val link = (message.mediaObject as WXWebpageObject).webpageUrl
        assertTrue(link, link.startsWith("https://") && link.contains("/s/"))
    }

    @Test
    fun aPlaceChangedSinceItsPreviewIsReadAgainBeforeItIsSent() {
        val canvasId = openTheFirstStopsShareSheet()
        runBlocking { standInClient(context).canvasRename(canvasId, "西湖一日") }
        click("place.share.confirm")
        compose.onNode(hasText(context.getString(R.string.wechat_disclosure_accept))).performClick()
        // The core refuses the version shown; the sheet reads the place again and sends nothing.
        compose.waitUntil(10_000) {
            runCatching { compose.onNode(hasTestTag("place.share.confirm")).assertIsEnabled() }.isSuccess
        }
        assertTrue(sentToWechat().isEmpty())
        compose.onNode(hasTestTag("place.share.name") and hasText("西湖")).assertExists()

        click("place.share.confirm")
        var sent: SendMessageToWX.Req? = null
        compose.waitUntil(10_000) { sent = sentToWechat().firstOrNull(); sent != null }
        assertTrue((sent!!.message.mediaObject as WXWebpageObject).webpageUrl.contains("/s/"))
    }
}
