/*
 * Checks what the road book's maps of self-drive ("自驾") trips hand to StandInNativeMap.
 * openRoadBook creates the trip through standInClient, keeps its editable snapshot and opens it in
 * MainActivity. Each test then opens one segment's map, the whole-trip overview or one day's
 * overview, and waits until the newest map has a "selected-road" source. It then compares the
 * map's "trip-points" and "selected-road" features with the snapshot's stops and segments,
 * matching stops by their mapPoint coordinates and roads by their segmentKey.
 */
package app.map

import android.content.Context
import androidx.compose.ui.test.assertTextEquals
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

    /** Signs in, plans the road book [request] asks for and opens it from the trips tab. */
    private fun openRoadBook(request: String): XpCanvas {
        val canvas: XpCanvas = runBlocking {
            val client = standInClient(context)
            client.authLoginEmail("lin@example.com", "482913", null, null)
            val started = client.tripCreateStart(request, null)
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
        // Returns without waiting for trip.items; each test waits for its own road-book tag
        // instead.
        return canvas
    }

    @Test
    fun aSegmentsMapShowsItsStopsAndRoad() {
        // A one-day request, so the header numbered 1 belongs to day 0's first segment.
        val canvas = openRoadBook("自驾 杭州 西湖 灵隐寺 千岛湖")

        val header = hasText(context.getString(R.string.rb_segment_number, 1))
        compose.waitUntil(10_000) {
            // Until rb.segments holds the header, performScrollToNode throws; runCatching turns
            // that into false so waitUntil keeps polling, and performScrollTo then brings the
            // header itself into view.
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
        // fromStop and toStop are indexes into that day's stops list.
        val from = day.stops[segment.fromStop].mapPoint
        val to = day.stops[segment.toStop].mapPoint
        compose.onNode(hasTestTag("map.roadUnavailable")).assertDoesNotExist()
        val map = StandInNativeMap.maps.last()
        val points = map.sourceData().first { it.keptId == "trip-points" }.features!!.features()!!
        // Points are compared as ordered (lat, lng) pairs: the segment's start stop, then its end
        // stop, and nothing else.
        assertEquals(listOf(from.lat to from.lng, to.lat to to.lng), points.map { (it.geometry() as Point).let { p -> p.latitude() to p.longitude() } })
        // single() requires exactly one road feature for one segment.
        val road = map.sourceData().first { it.keptId == "selected-road" }.features!!.features()!!.single()
        assertEquals(segment.segmentKey, road.getStringProperty("segment"))
        val line = (road.geometry() as LineString).coordinates()
        // Only the line's ends are checked: it starts at the from stop and ends at the to stop,
        // whatever lies between.
        assertEquals(from.lat, line.first().latitude(), 1e-9)
        assertEquals(from.lng, line.first().longitude(), 1e-9)
        assertEquals(to.lat, line.last().latitude(), 1e-9)
        assertEquals(to.lng, line.last().longitude(), 1e-9)
    }

    @Test
    fun theWholeTripsOverviewShowsEveryDaysStopsAndRoads() {
        // A two-day request, so the overview spans a day boundary.
        val canvas = openRoadBook("自驾 2天 杭州 西湖 灵隐寺 千岛湖 西溪湿地")
        click("rb.overview.all")
        waitFor("map.panel")
        compose.waitUntil(10_000) {
            StandInNativeMap.maps.lastOrNull()?.sourceData()?.any { it.keptId == "selected-road" } == true
        }
        val map = StandInNativeMap.maps.last()
        // All days' stops in day order, the order the points must follow.
        val stops = canvas.days.flatMap { it.stops }
        val points = map.sourceData().first { it.keptId == "trip-points" }.features!!.features()!!
        assertEquals(stops.map { it.mapPoint.lat to it.mapPoint.lng }, points.map { (it.geometry() as Point).let { p -> p.latitude() to p.longitude() } })
        // Each stop wears its own badge, numbered over the whole trip.
        assertEquals(stops.indices.map { "place-$it-badge" }, points.map { it.getStringProperty("badge") })
        // Over the whole trip only the start, the first night's stop and the end keep their names; the others show their number alone.
        val named = listOf(0, canvas.days[0].overnightStop, stops.lastIndex)
        assertEquals(stops.indices.map { if (it in named) "place-$it-name" else "" }, points.map { it.getStringProperty("name") })
        val roads = map.sourceData().first { it.keptId == "selected-road" }.features!!.features()!!
        // Each segment is paired with its day because fromStop and toStop index that day's stops,
        // not the flat list.
        val segments = canvas.days.flatMap { day -> day.segments.map { day to it } }
        assertEquals(segments.map { it.second.segmentKey }, roads.map { it.getStringProperty("segment") })
        // zip would stop at the shorter list, but the assertion above already proved both lists
        // have the same size.
        segments.zip(roads).forEach { (daySegment, road) ->
            val (day, segment) = daySegment
            val line = (road.geometry() as LineString).coordinates()
            assertEquals(day.stops[segment.fromStop].mapPoint.lat, line.first().latitude(), 1e-9)
            // Each road is checked by its start's latitude and its end's longitude.
            assertEquals(day.stops[segment.toStop].mapPoint.lng, line.last().longitude(), 1e-9)
        }
        // The road passage notice comes with the first road-book map of the day only.
        compose.onNode(hasTestTag("map.roadPassageNotice")).assertExists()
        // Closing and reopening the overview gives a second road-book map; waiting for
        // map.overview.title makes sure it opened before the notice is checked absent.
        click("map.close")
        click("rb.overview.all")
        waitFor("map.overview.title")
        compose.onNode(hasTestTag("map.roadPassageNotice")).assertDoesNotExist()
    }

    @Test
    fun theSelectedDaysOverviewShowsThatDayOnly() {
        val canvas = openRoadBook("自驾 2天 杭州 西湖 灵隐寺 千岛湖 西溪湿地")
        // Selecting rb.day.2 first makes the day overview show the second day, days[1] of the
        // snapshot.
        click("rb.day.2")
        click("rb.overview.day")
        compose.waitUntil(10_000) {
            StandInNativeMap.maps.lastOrNull()?.sourceData()?.any { it.keptId == "selected-road" } == true
        }
        compose.onNode(hasTestTag("map.overview.title")).assertTextEquals(context.getString(R.string.trip_overview_day, 2))
        val day = canvas.days[1]
        val map = StandInNativeMap.maps.last()
        val points = map.sourceData().first { it.keptId == "trip-points" }.features!!.features()!!
        assertEquals(day.stops.map { it.mapPoint.lat to it.mapPoint.lng }, points.map { (it.geometry() as Point).let { p -> p.latitude() to p.longitude() } })
        // A day's overview names every stop.
        assertEquals(day.stops.indices.map { "place-$it-name" }, points.map { it.getStringProperty("name") })
        val roads = map.sourceData().first { it.keptId == "selected-road" }.features!!.features()!!
        // Only that day's segments become roads, in their order.
        assertEquals(day.segments.map { it.segmentKey }, roads.map { it.getStringProperty("segment") })
    }
}
