package app.jalvenor

import android.content.Context
import android.content.Intent
import android.os.Looper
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
 * terms are accepted, sends the core's share link to WeChat (stubs.StandInWechat stands in for the app).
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

    @Test
    fun aStopIsSharedAsALink() {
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
        click("place.share.confirm")

        compose.onNode(hasText(context.getString(R.string.wechat_disclosure_accept))).performClick()

        var sent: Intent? = null
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            sent = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
                .firstOrNull { it.component?.packageName == "com.tencent.mm" && it.getIntExtra("_wxapi_command_type", 0) == 2 }
            sent != null
        }
        val message = SendMessageToWX.Req(sent!!.extras).message
        assertEquals("西湖", message.title)
        val link = (message.mediaObject as WXWebpageObject).webpageUrl
        assertTrue(link, link.startsWith("https://") && link.contains("/s/"))
    }
}
