package app.jalvenor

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
import com.ixtanor.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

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

    private val context: Context = RuntimeEnvironment.getApplication()
    private var scenario: ActivityScenario<MainActivity>? = null
    private val client by lazy { standInClient(context) }
    private var roadId = ""
    private val stopKey get() = "$roadId-1-1-o"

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

    private fun planOne(words: String): String = runBlocking {
        val started = client.tripCreateStart(words, null)
        var creation = started
        while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
        creation.canvasId!!
    }

    private fun links() = runBlocking { client.jalvenorTripLinks(roadId) }.items.map { it.occurrenceId to it.tripCanvasId }

    /** Signs in, plans [trips] and the self-drive road book; gives the trips' ids. */
    private fun plan(vararg trips: String): List<String> {
        runBlocking { client.authLoginEmail("lin@example.com", "482913", null, null) }
        val ids = trips.map { planOne(it) }
        roadId = planOne("自驾 杭州 西湖 灵隐寺 千岛湖")
        return ids
    }

    private fun link(tripId: String) = runBlocking { client.jalvenorTripLink(roadId, stopKey, tripId) }

    /** Opens the road book from the trips tab and its first stop's 关联行程 entry. */
    private fun openStopLinks() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.ralvavel.xpzj.androidx-startup")
        TravelAgentApp.defaultModule.firstLaunch.set(false)
        TravelAgentApp.defaultModule.isFirstLaunch = false
        scenario = ActivityScenario.launch(MainActivity::class.java).also { s -> s.onActivity { it.onEnterAnimationComplete() } }
        click("privacy.accept")
        click("tab.trips")
        click("trips.item.$roadId")
        compose.waitUntil(10_000) {
            runCatching { compose.onNode(hasTestTag("rb.segments")).performScrollToNode(hasTestTag("rb.memo.more.$stopKey")); compose.onNode(hasTestTag("rb.memo.more.$stopKey")).performScrollTo() }.isSuccess
        }
        click("rb.memo.more.$stopKey")
        click("rb.menu.link.$stopKey")
        waitFor("trip.links.sheet")
    }

    @Test
    fun aStopIsLinkedToATripPickedFromMyTrips() {
        val (tripId) = plan("苏州 拙政园")
        openStopLinks()
        click("trip.links.candidate.$tripId")
        click("trip.links.confirm")
        // The new link is the stop's row (with its unlink button), and the picker closes.
        waitFor("trip.links.unlink.$tripId.$stopKey")
        waitFor("trip.links.add")
        assertEquals(listOf(stopKey to tripId), links())
    }

    @Test
    fun aTripGoneBeforeTheLinkIsNotLinkedAndTheSheetSaysWhy() {
        val (tripId) = plan("苏州 拙政园")
        openStopLinks()
        click("trip.links.candidate.$tripId")
        runBlocking { client.canvasRemove(tripId) }
        click("trip.links.confirm")
        // The core's refusal is the sheet's message; the picker stays open and nothing is linked.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("CANVAS_NOT_FOUND")).fetchSemanticsNodes().isNotEmpty() }
        waitFor("trip.links.confirm")
        assertEquals(emptyList<Pair<String?, String?>>(), links())
    }

    @Test
    fun aLinkIsRemovedOnceConfirmedAndIsNotOfferedWhileItStands() {
        val (linked, other) = plan("苏州 拙政园", "南京 中山陵")
        link(linked)
        openStopLinks()
        // The picker offers my other trip, not the one linked already.
        waitFor("trip.links.candidate.$other")
        assertEquals(0, compose.onAllNodes(hasTestTag("trip.links.candidate.$linked")).fetchSemanticsNodes().size)
        click("trip.links.unlink.$linked.$stopKey")
        click("trip.links.unlink.confirm")
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasTestTag("trip.links.unlink.$linked.$stopKey")).fetchSemanticsNodes().isEmpty()
        }
        assertEquals(emptyList<Pair<String?, String?>>(), links())
    }

    @Test
    fun cancellingTheUnlinkKeepsTheLink() {
        val (tripId) = plan("苏州 拙政园")
        link(tripId)
        openStopLinks()
        click("trip.links.unlink.$tripId.$stopKey")
        click("trip.links.unlink.cancel")
        compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("trip.links.unlink.cancel")).fetchSemanticsNodes().isEmpty() }
        waitFor("trip.links.unlink.$tripId.$stopKey")
        assertEquals(listOf(stopKey to tripId), links())
    }

    @Test
    fun aLinkedTripOpensFromTheStopsLinks() {
        val (tripId) = plan("苏州 拙政园")
        link(tripId)
        val title = runBlocking { client.fetchEditableSnapshot(tripId) }.title!!
        openStopLinks()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(title)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText(title)).performClick()
        // The trip (a plain one, with its workspace tabs) opens in place of the road book.
        waitFor("canvas.pane.arrange")
    }
}
