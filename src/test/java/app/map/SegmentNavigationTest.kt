/*
 * Checks the navigation chooser for a road-book segment, using TripsApp to sign in, create and
 * open the trip. The test reads the first segment's start and end names from the editable
 * snapshot, registers a map package and opens the segment's navigation. It checks how the SEGMENT
 * and TO_START choices name their places, picks TO_END and the map app, and looks for the end's
 * name in the started intent's link.
 */
package app.map

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import app.canvas.TripsApp
import com.ixtanor.ui.MainActivity
import java.net.URLEncoder
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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

    /**
     * lazy, so TripsApp is built on first use inside the test, after the rule exists.
     */
    private val app by lazy { TripsApp(compose) }
    private var scenario: ActivityScenario<MainActivity>? = null

    @After
    fun close() {
        scenario?.close()
    }

    @Test
    fun theSegmentsChoicesNameTheirPlacesAndTheMapAppGetsTheChosenEnd() {
        app.signedIn(consented = false)
        val canvasId = app.trip("自驾 杭州 西湖 灵隐寺")
        val day = runBlocking { app.client.fetchEditableSnapshot(canvasId) }.days[0]
        val segment = day.segments[0]
        val start = day.stops[segment.fromStop].name!!
        val end = day.stops[segment.toStop].name!!
        shadowOf(app.context.packageManager).installPackage(
            PackageInfo().apply {
                packageName = "com.autonavi.minimap"
                applicationInfo = ApplicationInfo().apply { packageName = "com.autonavi.minimap" }
            },
        )
        scenario = app.openTrip(canvasId)
        // The navigate tag carries segment.fromStop, the index of the segment's start stop.
        app.clickInList("rb.navigate." + segment.fromStop)

        compose.onNode(hasTestTag("nav.destination.SEGMENT") and hasText("$start \u2192 $end")).assertExists()
        compose.onNode(hasTestTag("nav.destination.TO_START") and hasText("导航到 $start")).assertExists()
        app.click("nav.destination.TO_END")
        app.click("nav.app.com.autonavi.minimap")

        var started: Intent? = null
        scenario!!.onActivity { started = shadowOf(it).nextStartedActivity }
        val link = started!!.dataString!!
        // Only the end's name, UTF-8 URL-encoded and framed by &, must appear as dname, so
        // choosing TO_END decides the link.
        assertTrue(link, link.contains("&dname=" + URLEncoder.encode(end, "UTF-8") + "&"))
    }
}
