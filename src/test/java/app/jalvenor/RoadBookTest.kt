package app.jalvenor

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import app.canvas.TripsApp
import com.ixtanor.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Road-book mode as the shell opens it (MainActivity, signed in, a created self-drive trip, which the
 * core plans as a road book): the day shows its segments with the current one marked, arriving moves
 * the current segment on to the next stop and undoing the arrival moves it back.
 */
@RunWith(RobolectricTestRunner::class)
class RoadBookTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app by lazy { TripsApp(compose) }
    private var scenario: ActivityScenario<MainActivity>? = null
    private var canvasId = ""

    @After
    fun close() {
        scenario?.close()
    }

    private fun currentSegmentKey() = runBlocking { app.client.fetchEditableSnapshot(canvasId) }.days[0].currentSegmentKey

    private fun openRoadBook() {
        app.signedIn(consented = false)
        canvasId = app.trip("自驾 杭州 西湖 灵隐寺 千岛湖")
        scenario = app.openTrip(canvasId)
    }

    @Test
    fun arriveAndUndoMoveTheCurrentStop() {
        openRoadBook()
        // The first way (西湖 to 灵隐寺) is the current one; the second can be made current.
        app.inList("rb.current")
        app.inList("rb.arrive.0")
        app.inList("rb.start.1")
        assertEquals("$canvasId-1-s1", currentSegmentKey())

        app.clickInList("rb.arrive.0")
        app.inList("rb.undo.0")
        app.inList("rb.arrive.1")
        assertEquals("$canvasId-1-s2", currentSegmentKey())

        app.clickInList("rb.undo.0")
        app.inList("rb.arrive.0")
        app.inList("rb.start.1")
        assertEquals("$canvasId-1-s1", currentSegmentKey())
    }

    @Test
    fun aStopsNewTripEntryPlansATripThereAndOpensIt() {
        openRoadBook()
        val stopKey = "$canvasId-1-1-o"
        app.clickInList("rb.memo.more.$stopKey")
        app.click("rb.menu.trip.$stopKey")
        // The destination dialog names the stop; nothing typed, its name is the request.
        app.await("trip.create.confirm")
        compose.onNode(hasText("正在规划西湖行程")).assertExists()
        app.click("trip.create.confirm")
        // A creation is polled every 1.8 s: the looper's clock moves on until the planned trip (a
        // plain trip, so with its workspace tabs) opens in place of the road book.
        app.settleUntil { app.shown("canvas.pane.arrange") }
        app.await("canvas.pane.arrange")
        // The new trip is linked to the stop it was planned from.
        val links = runBlocking { app.client.jalvenorTripLinks(canvasId) }.items
        assertEquals(listOf(stopKey), links.map { it.occurrenceId })
    }
}
