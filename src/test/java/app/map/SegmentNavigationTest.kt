package app.map

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import app.trip.ui2.standInClient
import com.ixtanor.TravelAgentApp
import com.ixtanor.ui.MainActivity
import java.net.URLEncoder
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Navigating a road book's segment as the shell opens it (MainActivity, signed in, a created
 * self-drive trip): the chooser names the places of each route it offers, and the one picked (to the
 * segment's end) is the route the map app gets.
 */
@RunWith(RobolectricTestRunner::class)
class SegmentNavigationTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = RuntimeEnvironment.getApplication()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun close() {
        scenario?.close()
    }

    private fun click(tag: String) {
        compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasTestTag(tag)).performClick()
        compose.waitForIdle()
    }

    @Test
    fun theSegmentsChoicesNameTheirPlacesAndTheMapAppGetsTheChosenEnd() {
        val client = standInClient(context)
        val canvasId = runBlocking {
            client.authLoginEmail("lin@example.com", "482913", null, null)
            val started = client.tripCreateStart("自驾 杭州 西湖 灵隐寺", null)
            var creation = started
            while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
            creation.canvasId!!
        }
        val day = runBlocking { client.fetchEditableSnapshot(canvasId) }.days[0]
        val segment = day.segments[0]
        val start = day.stops[segment.fromStop].name!!
        val end = day.stops[segment.toStop].name!!
        shadowOf(context.packageManager).installPackage(
            PackageInfo().apply {
                packageName = "com.autonavi.minimap"
                applicationInfo = ApplicationInfo().apply { packageName = "com.autonavi.minimap" }
            },
        )
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.ralvavel.xpzj.androidx-startup")
        TravelAgentApp.defaultModule.firstLaunch.set(false)
        TravelAgentApp.defaultModule.isFirstLaunch = false
        scenario = ActivityScenario.launch(MainActivity::class.java).also { s -> s.onActivity { it.onEnterAnimationComplete() } }
        click("privacy.accept")
        click("tab.trips")
        click("trips.item.$canvasId")
        val navigate = "rb.navigate." + segment.fromStop
        compose.waitUntil(10_000) {
            runCatching { compose.onNode(hasTestTag("rb.segments")).performScrollToNode(hasTestTag(navigate)); compose.onNode(hasTestTag(navigate)).performScrollTo() }.isSuccess
        }
        click(navigate)

        compose.onNode(hasTestTag("nav.destination.SEGMENT") and hasText("$start \u2192 $end")).assertExists()
        compose.onNode(hasTestTag("nav.destination.TO_START") and hasText("导航到 $start")).assertExists()
        click("nav.destination.TO_END")
        click("nav.app.com.autonavi.minimap")

        var started: Intent? = null
        scenario!!.onActivity { started = shadowOf(it).nextStartedActivity }
        val link = started!!.dataString!!
        assertTrue(link, link.contains("&dname=" + URLEncoder.encode(end, "UTF-8") + "&"))
    }
}
