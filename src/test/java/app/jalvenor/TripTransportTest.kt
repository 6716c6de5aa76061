/*
 * Opens a created one-day trip with two places through TripsApp and checks the transport menu of
 * the first leg between them. Its labels are looked up from string resources, it picks drive, and
 * it then polls the core until that leg's mode is stored.
 */
package app.jalvenor

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import app.canvas.TripsApp
import com.ixtanor.core.shared.TransportMode
import com.ixtanor.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The leg between two stops of a trip day as the shell opens it (MainActivity, signed in, a created
 * trip): its menu names walk, transit and drive, and the one picked is the leg's mode in the core.
 */
@RunWith(RobolectricTestRunner::class)
class TripTransportTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app by lazy { TripsApp(compose) }
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun close() {
        scenario?.close()
    }

    @Test
    fun aLegsModeIsPickedByItsName() {
        val context = app.context
        app.signedIn(consented = false)
        val canvasId = app.trip("杭州 1天 西湖 灵隐寺")
        scenario = app.openTrip(canvasId)

        // Matching by the string resource keeps the test in step with whatever language the
        // resources give.
        val change = hasContentDescription(context.getString(R.string.trip_transport_change))
        app.waitFor { compose.onAllNodes(change).fetchSemanticsNodes().isNotEmpty() }
        // The first match is the first leg; it is scrolled into view before the click, since it
        // may lie below the visible part of the list.
        compose.onAllNodes(change).onFirst().performScrollTo().performClick()
        compose.waitForIdle()
        compose.onNode(hasText(context.getString(R.string.trip_transport_walk))).assertExists()
        compose.onNode(hasText(context.getString(R.string.trip_transport_transit))).assertExists()
        compose.onNode(hasText(context.getString(R.string.trip_transport_drive))).performClick()
        // The mode is written through the core after the click, so the display is fetched again on
        // each poll for up to 10 seconds.
        compose.waitUntil(10_000) {
            runBlocking { app.client.fetchCanvasDisplay(canvasId) }.days[0].items[0].nextMode == TransportMode.DRIVE.code
        }
    }
}
