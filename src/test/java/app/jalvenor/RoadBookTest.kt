package app.jalvenor

import android.content.Context
import android.os.Looper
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
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Road-book mode as the shell opens it (MainActivity, signed in, a created self-drive trip, which the
 * core plans as a road book): the day shows its segments with the current one marked, arriving moves
 * the current segment on to the next stop and undoing the arrival moves it back.
 */
@RunWith(RobolectricTestRunner::class)
class RoadBookTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = RuntimeEnvironment.getApplication()
    private var scenario: ActivityScenario<MainActivity>? = null
    private var canvasId = ""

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

    /** Waits until the day's list holds [tag], scrolled into view. */
    private fun inList(tag: String) = compose.waitUntil(10_000) {
        runCatching { compose.onNode(hasTestTag("rb.segments")).performScrollToNode(hasTestTag(tag)); compose.onNode(hasTestTag(tag)).performScrollTo() }.isSuccess
    }

    private fun clickInList(tag: String) {
        inList(tag)
        compose.onNode(hasTestTag(tag)).performClick()
        compose.waitForIdle()
    }

    private fun currentSegmentKey() = runBlocking { standInClient(context).fetchEditableSnapshot(canvasId) }.days[0].currentSegmentKey

    private fun openRoadBook() {
        canvasId = runBlocking {
            val client = standInClient(context)
            client.authLoginEmail("lin@example.com", "482913", null, null)
            val started = client.tripCreateStart("自驾 杭州 西湖 灵隐寺 千岛湖", null)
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
    }

    @Test
    fun arriveAndUndoMoveTheCurrentStop() {
        openRoadBook()
        // The first way (西湖 to 灵隐寺) is the current one; the second can be made current.
        inList("rb.current")
        inList("rb.arrive.0")
        inList("rb.start.1")
        assertEquals("$canvasId-1-s1", currentSegmentKey())

        clickInList("rb.arrive.0")
        inList("rb.undo.0")
        inList("rb.arrive.1")
        assertEquals("$canvasId-1-s2", currentSegmentKey())

        clickInList("rb.undo.0")
        inList("rb.arrive.0")
        inList("rb.start.1")
        assertEquals("$canvasId-1-s1", currentSegmentKey())
    }

    @Test
    fun aStopsNewTripEntryPlansATripThereAndOpensIt() {
        openRoadBook()
        val stopKey = "$canvasId-1-1-o"
        clickInList("rb.memo.more.$stopKey")
        click("rb.menu.trip.$stopKey")
        // The destination dialog names the stop; nothing typed, its name is the request.
        waitFor("trip.create.confirm")
        compose.onNode(hasText("正在规划西湖行程")).assertExists()
        compose.onNode(hasTestTag("trip.create.confirm")).performClick()
        // A creation is polled every 1.8 s: the looper's clock moves on until the planned trip (a
        // plain trip, so with its workspace tabs) opens in place of the road book.
        compose.mainClock.autoAdvance = false
        val deadline = System.currentTimeMillis() + 20_000
        while (compose.onAllNodes(hasTestTag("canvas.pane.arrange")).fetchSemanticsNodes().isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            compose.mainClock.advanceTimeByFrame()
            Thread.sleep(20)
        }
        compose.mainClock.autoAdvance = true
        waitFor("canvas.pane.arrange")
        // The new trip is linked to the stop it was planned from.
        val links = runBlocking { standInClient(context).jalvenorTripLinks(canvasId) }.items
        assertEquals(listOf(stopKey), links.map { it.occurrenceId })
    }
}
