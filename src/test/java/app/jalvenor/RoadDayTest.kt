package app.jalvenor

import android.content.Context
import android.os.Looper
import androidx.activity.ComponentDialog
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
import com.ixtanor.core.shared.EditKind
import com.ixtanor.core.shared.XpEdit
import com.ixtanor.core.shared.XpTripCreateSource
import com.ixtanor.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The roadbook day screen as the shell opens a self-drive trip (MainActivity, signed in; the core
 * plans it as a road book): the day's header, a stop's detail from the core, a stop shared from its
 * menu, a stop's linked trip, and the list's return to the current segment after 15 idle seconds.
 */
@RunWith(RobolectricTestRunner::class)
class RoadDayTest {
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

    private fun clickInList(tag: String) {
        inList(tag)
        compose.onNode(hasTestTag(tag)).performClick()
        compose.waitForIdle()
    }

    private fun inList(tag: String) {
        compose.waitUntil(10_000) {
            runCatching { compose.onNode(hasTestTag("rb.segments")).performScrollToNode(hasTestTag(tag)); compose.onNode(hasTestTag(tag)).performScrollTo() }.isSuccess
        }
    }

    private fun createRoadBook(): String = runBlocking {
        val client = standInClient(context)
        client.authLoginEmail("lin@example.com", "482913", null, null)
        val started = client.tripCreateStart("自驾 杭州 西湖 灵隐寺 千岛湖", null)
        var creation = started
        while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
        creation.canvasId!!
    }

    private fun openRoadBook() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.ralvavel.xpzj.androidx-startup")
        TravelAgentApp.defaultModule.firstLaunch.set(false)
        TravelAgentApp.defaultModule.isFirstLaunch = false
        scenario = ActivityScenario.launch(MainActivity::class.java).also { s -> s.onActivity { it.onEnterAnimationComplete() } }
        click("privacy.accept")
        click("tab.trips")
        click("trips.item.$canvasId")
        waitFor("rb.segments")
    }

    @Test
    fun theDayHeaderNamesTheDaysRouteAndOpensTheDayPicker() {
        canvasId = createRoadBook()
        openRoadBook()
        waitFor("rb.day.route")
        compose.onNode(hasTestTag("rb.day.route")).assertTextEquals("西湖 → 千岛湖")
        click("rb.day.picker")
        waitFor("canvas.daypicker")
    }

    @Test
    fun aStopsOpenEntryShowsItsMemoAsTheCoreHoldsIt() {
        canvasId = createRoadBook()
        openRoadBook()
        val stopKey = "$canvasId-1-1-o"
        // Written to the core after the day was drawn: the sheet reads the stop again when it opens.
        runBlocking {
            standInClient(context).mutateField(canvasId, XpEdit(EditKind.RB_ACTIVITY_MEMO).apply {
                targetId = stopKey
                stringValue = "早上七点前到，停北山街"
            })
        }
        clickInList("rb.memo.more.$stopKey")
        click("rb.menu.open.$stopKey")
        waitFor("memo.sheet")
        compose.onNode(hasTestTag("memo.reader.title")).assertTextEquals("西湖 · 备忘")
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasTestTag("memo.reader.body") and hasText("早上七点前到，停北山街")).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun aStopIsSharedFromItsMenuAsThePlaceShareSheet() {
        canvasId = createRoadBook()
        openRoadBook()
        val stopKey = "$canvasId-1-1-o"
        clickInList("rb.memo.more.$stopKey")
        click("rb.menu.share.$stopKey")
        waitFor("place.share.name")
        compose.onNode(hasTestTag("place.share.name") and hasText("西湖")).assertExists()
    }

    @Test
    fun aStopsLinkedTripOpensFromItsMenu() {
        canvasId = createRoadBook()
        val stopKey = "$canvasId-1-2-o"
        // A trip planned from the stop is linked to it by the core.
        val tripId = runBlocking {
            val client = standInClient(context)
            val started = client.tripCreateStart("灵隐寺 1天", XpTripCreateSource(canvasId, stopKey, null, 1))
            var creation = started
            while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
            creation.canvasId!!
        }
        openRoadBook()
        // The links sheet reads the book's links; closed again, the stop's menu offers its trip.
        click("canvas.links")
        waitFor("canvas.links.sheet")
        scenario!!.onActivity { (ShadowDialog.getLatestDialog() as ComponentDialog).onBackPressedDispatcher.onBackPressed() }
        compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("canvas.links.sheet")).fetchSemanticsNodes().isEmpty() }
        clickInList("rb.memo.more.$stopKey")
        click("rb.menu.links.$stopKey")
        click("rb.linked.open")
        waitFor("canvas.pane.arrange")
        compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("trip.items")).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(tripId.isNotEmpty())
    }

    @Test
    fun afterFifteenIdleSecondsTheListReturnsToTheCurrentSegment() {
        canvasId = createRoadBook()
        openRoadBook()
        waitFor("rb.current")
        // The second segment's actions scrolled into view take the current (first) one out of it.
        inList("rb.start.1")
        compose.mainClock.autoAdvance = false
        compose.mainClock.advanceTimeBy(2_000)
        assertTrue(compose.onAllNodes(hasTestTag("rb.idle-countdown.text")).fetchSemanticsNodes().isNotEmpty())
        compose.mainClock.advanceTimeBy(14_000)
        compose.mainClock.autoAdvance = true
        waitFor("rb.current")
    }
}
