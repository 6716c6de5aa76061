package app.jalvenor

import android.content.Context
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import app.trip.ui2.standInClient
import com.ixtanor.TravelAgentApp
import com.ixtanor.core.shared.TransportMode
import com.ixtanor.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The leg between two stops of a trip day as the shell opens it (MainActivity, signed in, a created
 * trip): its menu names walk, transit and drive, and the one picked is the leg's mode in the core.
 */
@RunWith(RobolectricTestRunner::class)
class TripTransportTest {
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
    fun aLegsModeIsPickedByItsName() {
        val client = standInClient(context)
        val canvasId = runBlocking {
            client.authLoginEmail("lin@example.com", "482913", null, null)
            val started = client.tripCreateStart("杭州 1天 西湖 灵隐寺", null)
            var creation = started
            while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
            creation.canvasId!!
        }
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.ralvavel.xpzj.androidx-startup")
        TravelAgentApp.defaultModule.firstLaunch.set(false)
        TravelAgentApp.defaultModule.isFirstLaunch = false
        scenario = ActivityScenario.launch(MainActivity::class.java).also { s -> s.onActivity { it.onEnterAnimationComplete() } }
        click("privacy.accept")
        click("tab.trips")
        click("trips.item.$canvasId")

        val change = hasContentDescription(context.getString(R.string.trip_transport_change))
        compose.waitUntil(10_000) { compose.onAllNodes(change).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(change).onFirst().performScrollTo().performClick()
        compose.waitForIdle()
        compose.onNode(hasText(context.getString(R.string.trip_transport_walk))).assertExists()
        compose.onNode(hasText(context.getString(R.string.trip_transport_transit))).assertExists()
        compose.onNode(hasText(context.getString(R.string.trip_transport_drive))).performClick()
        compose.waitUntil(10_000) {
            runBlocking { client.fetchCanvasDisplay(canvasId) }.days[0].items[0].nextMode == TransportMode.DRIVE.code
        }
    }
}
