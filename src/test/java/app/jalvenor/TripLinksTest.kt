package app.jalvenor

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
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
 * Links between a road book's stops and my trips, as the shell opens the road book (MainActivity,
 * signed in, a self-drive trip the core plans as a road book): a stop's 关联行程 entry opens its links
 * sheet on the picker of my trips; a link is made, shown, removed after a confirmation, and opens
 * its trip.
 */
@RunWith(RobolectricTestRunner::class)
class TripLinksTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app by lazy { TripsApp(compose) }
    private var scenario: ActivityScenario<MainActivity>? = null
    private val client get() = app.client
    private var roadId = ""
    private val stopKey get() = "$roadId-1-1-o"

    @After
    fun close() {
        scenario?.close()
    }

    private fun links() = runBlocking { client.jalvenorTripLinks(roadId) }.items.map { it.occurrenceId to it.tripCanvasId }

    /** Signs in, plans [trips] and the self-drive road book; gives the trips' ids. */
    private fun plan(vararg trips: String): List<String> {
        app.signedIn(consented = false)
        val ids = trips.map { app.trip(it) }
        roadId = app.trip("自驾 杭州 西湖 灵隐寺 千岛湖")
        return ids
    }

    private fun link(tripId: String) = runBlocking { client.jalvenorTripLink(roadId, stopKey, tripId) }

    /** Opens the road book from the trips tab and its first stop's 关联行程 entry. */
    private fun openStopLinks() {
        scenario = app.openTrip(roadId)
        app.clickInList("rb.memo.more.$stopKey")
        app.click("rb.menu.link.$stopKey")
        app.await("trip.links.sheet")
    }

    @Test
    fun aStopIsLinkedToATripPickedFromMyTrips() {
        val (tripId) = plan("苏州 拙政园")
        openStopLinks()
        app.click("trip.links.candidate.$tripId")
        app.click("trip.links.confirm")
        // The new link is the stop's row (with its unlink button), and the picker closes.
        app.await("trip.links.unlink.$tripId.$stopKey")
        app.await("trip.links.add")
        assertEquals(listOf(stopKey to tripId), links())
    }

    @Test
    fun aTripGoneBeforeTheLinkIsNotLinkedAndTheSheetSaysWhy() {
        val (tripId) = plan("苏州 拙政园")
        openStopLinks()
        app.click("trip.links.candidate.$tripId")
        runBlocking { client.canvasRemove(tripId) }
        app.click("trip.links.confirm")
        // The core's refusal is the sheet's message; the picker stays open and nothing is linked.
        app.waitFor { app.shownText("行程不存在或已删除") }
        app.await("trip.links.confirm")
        assertEquals(emptyList<Pair<String?, String?>>(), links())
    }

    @Test
    fun aLinkIsRemovedOnceConfirmedAndIsNotOfferedWhileItStands() {
        val (linked, other) = plan("苏州 拙政园", "南京 中山陵")
        link(linked)
        openStopLinks()
        // The picker offers my other trip, not the one linked already.
        app.await("trip.links.candidate.$other")
        assertEquals(0, compose.onAllNodes(hasTestTag("trip.links.candidate.$linked")).fetchSemanticsNodes().size)
        app.click("trip.links.unlink.$linked.$stopKey")
        app.click("trip.links.unlink.confirm")
        app.waitFor { !app.shown("trip.links.unlink.$linked.$stopKey") }
        assertEquals(emptyList<Pair<String?, String?>>(), links())
    }

    @Test
    fun cancellingTheUnlinkKeepsTheLink() {
        val (tripId) = plan("苏州 拙政园")
        link(tripId)
        openStopLinks()
        app.click("trip.links.unlink.$tripId.$stopKey")
        app.click("trip.links.unlink.cancel")
        app.waitFor { !app.shown("trip.links.unlink.cancel") }
        app.await("trip.links.unlink.$tripId.$stopKey")
        assertEquals(listOf(stopKey to tripId), links())
    }

    @Test
    fun aLinkedTripOpensFromTheStopsLinks() {
        val (tripId) = plan("苏州 拙政园")
        link(tripId)
        val title = runBlocking { client.fetchEditableSnapshot(tripId) }.title!!
        openStopLinks()
        app.waitFor { app.shownText(title) }
        compose.onNode(hasText(title)).performClick()
        // The trip (a plain one, with its workspace tabs) opens in place of the road book.
        app.await("canvas.pane.arrange")
    }
}
