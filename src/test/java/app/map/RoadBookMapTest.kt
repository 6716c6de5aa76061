package app.map

import android.content.Context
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
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StandInNativeMap

/**
 * A road book's segment map as the shell opens it (MainActivity, signed in, a created self-drive
 * trip): tapping a segment's header shows its map, and what the native stand-in kept is the
 * segment's two stops and the road between them.
 */
@RunWith(RobolectricTestRunner::class)
class RoadBookMapTest {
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
    fun aSegmentsMapShowsItsStopsAndRoad() {
        val canvas: XpCanvas = runBlocking {
            val client = standInClient(context)
            client.authLoginEmail("lin@example.com", "482913", null, null)
            val started = client.tripCreateStart("自驾 杭州 西湖 灵隐寺 千岛湖", null)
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

        val header = hasText(context.getString(R.string.rb_segment_number, 1))
        compose.waitUntil(10_000) {
            runCatching { compose.onNode(hasTestTag("rb.segments")).performScrollToNode(header); compose.onNode(header).performScrollTo() }.isSuccess
        }
        compose.onNode(header).performClick()
        waitFor("map.panel")
        // The road arrives from the core after the panel opens; the map then shows it.
        compose.waitUntil(10_000) {
            StandInNativeMap.maps.lastOrNull()?.sourceData()?.any { it.keptId == "selected-road" } == true
        }
        val day = canvas.days[0]
        val segment = day.segments[0]
        val from = day.stops[segment.fromStop].mapPoint
        val to = day.stops[segment.toStop].mapPoint
        val map = StandInNativeMap.maps.last()
        val points = map.sourceData().first { it.keptId == "trip-points" }.features!!.features()!!
        assertEquals(listOf(from.lat to from.lng, to.lat to to.lng), points.map { (it.geometry() as Point).let { p -> p.latitude() to p.longitude() } })
        val road = map.sourceData().first { it.keptId == "selected-road" }.features!!.features()!!.single()
        assertEquals(segment.segmentKey, road.getStringProperty("segment"))
        val line = (road.geometry() as LineString).coordinates()
        assertEquals(from.lat, line.first().latitude(), 1e-9)
        assertEquals(from.lng, line.first().longitude(), 1e-9)
        assertEquals(to.lat, line.last().latitude(), 1e-9)
        assertEquals(to.lng, line.last().longitude(), 1e-9)
    }
}
