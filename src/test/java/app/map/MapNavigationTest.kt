/*
 * Checks that the trip day screen's "导航" button leads to a map app's route link. The @Before
 * fixture signs in through standInClient, creates a trip and polls until its state is 4. It then
 * launches MainActivity and taps through privacy and the trips tab to that trip. One test
 * registers a map package with the shadow package manager and inspects the intent the activity
 * starts; the other registers none and expects the chooser's error.
 */
package app.map

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import app.trip.ui2.standInClient
import com.ixtanor.TravelAgentApp
import com.ixtanor.ui.MainActivity
import java.net.URLEncoder
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Navigating to a stop from the trip day screen as the shell opens it (MainActivity, signed in, a
 * created trip): the map-app chooser lists the installed map app and hands it the core's route link.
 */
@RunWith(RobolectricTestRunner::class)
class MapNavigationTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = RuntimeEnvironment.getApplication()
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun openACreatedTrip() {
        // The trip is created through the client before launch, so the trips tab can list it under
        // its canvasId.
        val canvasId = runBlocking {
            val client = standInClient(context)
            client.authLoginEmail("lin@example.com", "482913", null, null)
            val started = client.tripCreateStart("杭州 2天 西湖 灵隐寺", null)
            var creation = started
            // Each poll reuses the first task's id and replaces creation with the latest state;
            // polls follow one another without delay.
            while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
            creation.canvasId!!
        }
        // Registers InitializationProvider under this authority so androidx startup initializers
        // run before MainActivity launches, as in an installed app.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.ralvavel.xpzj.androidx-startup")
        TravelAgentApp.defaultModule.firstLaunch.set(false)
        TravelAgentApp.defaultModule.isFirstLaunch = false
        scenario = ActivityScenario.launch(MainActivity::class.java).also { s -> s.onActivity { it.onEnterAnimationComplete() } }
        click("privacy.accept")
        click("tab.trips")
        click("trips.item.$canvasId")
        waitFor("trip.items")
    }

    @After
    fun close() {
        scenario?.close()
    }

    private fun waitFor(tag: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }

    private fun click(tag: String) {
        waitFor(tag)
        compose.onNode(hasTestTag(tag)).performClick()
        // waitForIdle lets the click's recomposition settle before the next step looks for a tag.
        compose.waitForIdle()
    }

    private fun navigateToTheFirstStop() {
        // Several stops can show "导航", so the first match is scrolled into view and then clicked.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("导航").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("导航").onFirst().performScrollTo().performClick()
        compose.waitForIdle()
    }

    @Test
    fun theInstalledMapAppGetsTheRouteLinkToTheStop() {
        shadowOf(context.packageManager).installPackage(
            PackageInfo().apply {
                packageName = "com.autonavi.minimap"
                applicationInfo = ApplicationInfo().apply { packageName = "com.autonavi.minimap" }
            },
        )
        navigateToTheFirstStop()
        // Keeps the chooser's subtitle, "导航到 " plus the stop's name, so that name can be compared
        // with the link.
        val subtitle = compose.onNode(hasText("导航到 ", substring = true)).fetchSemanticsNode()
            .config[SemanticsProperties.Text].first().text
        click("nav.app.com.autonavi.minimap")

        var started: Intent? = null
        // nextStartedActivity takes the intent the shadow activity recorded; it is read inside
        // onActivity.
        scenario!!.onActivity { started = shadowOf(it).nextStartedActivity }
        assertEquals("com.autonavi.minimap", started!!.`package`)
        assertEquals(Intent.ACTION_VIEW, started!!.action)
        val link = started!!.dataString!!
        assertTrue(link, link.startsWith("amapuri://route/plan/?dlat="))
        // The name is UTF-8 URL-encoded and framed by & on both sides, so it must be a whole dname
        // parameter: subtitle "导航到 X" requires "&dname=" + encoded X + "&".
        assertTrue(link, link.contains("&dname=" + URLEncoder.encode(subtitle.removePrefix("导航到 "), "UTF-8") + "&"))
        // No nav.dismiss node is left, so the chooser closed once an app was picked.
        assertEquals(0, compose.onAllNodes(hasTestTag("nav.dismiss")).fetchSemanticsNodes().size)
    }

    @Test
    fun withNoMapAppInstalledTheChooserSaysSo() {
        navigateToTheFirstStop()
        waitFor("nav.error")
        compose.onNode(hasTestTag("nav.error") and hasText("没有可用的地图应用")).assertExists()
    }
}
