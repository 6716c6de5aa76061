/*
 * Checks the map pane that a stop's map entry opens on the trip screen. openACreatedTrip signs in,
 * creates a trip, keeps its editable snapshot and opens the trip in MainActivity, so each test
 * knows the first stop's routeItemId and mapPoint. After the tap, one test waits until the newest
 * StandInNativeMap map holds a "trip-points" source and checks its feature, layers and camera. The
 * other runs on a 900dp-wide window and checks that the pane opens beside the stop list.
 */
package app.map

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import app.trip.ui2.standInClient
import com.ixtanor.TravelAgentApp
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.geojson.Point
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.StandInNativeMap

/**
 * The trip screen's map pane as the shell opens it (MainActivity, signed in, a created trip): a
 * stop's "view map" shows a MapLibre map, and what the native stand-in kept is that stop.
 */
@RunWith(RobolectricTestRunner::class)
class MapPaneTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = RuntimeEnvironment.getApplication()
    private var scenario: ActivityScenario<MainActivity>? = null

    private fun openACreatedTrip(): XpCanvas {
        val canvas = runBlocking {
            val client = standInClient(context)
            client.authLoginEmail("lin@example.com", "482913", null, null)
            val started = client.tripCreateStart("杭州 2天 西湖 灵隐寺", null)
            var creation = started
            while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
            client.fetchEditableSnapshot(creation.canvasId!!)
        }
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.ralvavel.xpzj.androidx-startup")
        TravelAgentApp.defaultModule.firstLaunch.set(false)
        TravelAgentApp.defaultModule.isFirstLaunch = false
        scenario = ActivityScenario.launch(MainActivity::class.java).also { s -> s.onActivity { it.onEnterAnimationComplete() } }
        click("privacy.accept")
        click("tab.trips")
        click("trips.item.${canvas.canvasId}")
        waitFor("trip.items")
        return canvas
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
        compose.waitForIdle()
    }

    @Test
    fun aStopsMapShowsThatStop() {
        // first() throws if the snapshot has no day or the first day has no item.
        val stop = openACreatedTrip().days.first().items.first()
        waitFor("trip.point.map.${stop.routeItemId}")
        compose.onNode(hasTestTag("trip.point.map.${stop.routeItemId}")).performScrollTo().performClick()
        waitFor("map.panel")
        // The map is READY once the stand-in has loaded the style and the app has drawn on it.
        compose.waitUntil(10_000) {
            // lastOrNull covers the time before any map exists, and == true turns the resulting
            // null into false so the wait keeps polling.
            compose.onAllNodes(hasTestTag("map.view")).fetchSemanticsNodes().isNotEmpty() &&
                StandInNativeMap.maps.lastOrNull()?.sourceData()?.any { it.keptId == "trip-points" } == true
        }
        // last() is the most recently created map, the one the panel just opened.
        val map = StandInNativeMap.maps.last()
        val points = map.sourceData().first { it.keptId == "trip-points" }.features!!.features()!!
        // Exactly one point: the pane for one stop draws that stop alone.
        assertEquals(1, points.size)
        val point = points[0].geometry() as Point
        assertEquals(stop.mapPoint.lat, point.latitude(), 1e-9)
        assertEquals(stop.mapPoint.lng, point.longitude(), 1e-9)
        // The badge property holds a key built from the point's index, 0 here.
        assertEquals("place-0-badge", points[0].getStringProperty("badge"))
        // Layer ids are compared in order, so any change in layer order fails here.
        assertEquals(listOf("trip-edges", "trip-point-names", "trip-points"), map.layerData().map { it.keptId })
        // One stop is shown at street level around it.
        assertEquals(stop.mapPoint.lat, map.camera.target!!.latitude, 1e-9)
        assertEquals(14.0, map.camera.zoom, 1e-9)
    }

    @Test
    @Config(qualifiers = "+w900dp-h600dp")
    fun onAWideWindowAStopsMapOpensBesideTheTrip() {
        val stop = openACreatedTrip().days.first().items.first()
        waitFor("trip.point.map.${stop.routeItemId}")
        compose.onNode(hasTestTag("trip.point.map.${stop.routeItemId}")).performScrollTo().performClick()
        waitFor("map.panel")
        // hasAnyAncestor requires map.panel to sit inside map.pane.detail, not merely to exist,
        // while trip.items stays displayed next to it.
        compose.onNode(hasTestTag("map.panel") and hasAnyAncestor(hasTestTag("map.pane.detail"))).assertIsDisplayed()
        compose.onNode(hasTestTag("trip.items")).assertIsDisplayed()
    }
}
