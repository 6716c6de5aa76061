package app.jalvenor

import androidx.activity.ComponentDialog
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import app.canvas.TripsApp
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The roadbook day screen as the shell opens a self-drive trip (MainActivity, signed in; the core
 * plans it as a road book): the day's header, each night's lodging, a stop's detail from the core,
 * a stop shared from its menu and a stop's linked trip.
 */
@RunWith(RobolectricTestRunner::class)
class RoadDayTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app by lazy { TripsApp(compose) }
    private var scenario: ActivityScenario<MainActivity>? = null
    private var canvasId = ""

    @After
    fun close() {
        scenario?.close()
    }

    private fun createRoadBook(): String {
        app.signedIn(consented = false)
        return app.trip("自驾 杭州 西湖 灵隐寺 千岛湖")
    }

    private fun openRoadBook() {
        scenario = app.openTrip(canvasId)
        app.await("rb.segments")
    }

    @Test
    fun theDayHeaderNamesTheDaysRouteAndOpensTheDayPicker() {
        canvasId = createRoadBook()
        openRoadBook()
        app.await("rb.day.route")
        compose.onNode(hasTestTag("rb.day.route")).assertTextEquals("西湖 → 千岛湖")
        // The day's distance and driving time: its segments' sum.
        val segments = runBlocking { app.client.fetchEditableSnapshot(canvasId) }.days[0].segments
        compose.onNode(hasTestTag("rb.day.summary"))
            .assertTextEquals("${segments.sumOf { it.distanceKm!! }.toLong()} 公里 · ${segments.sumOf { it.durationMinutes!! }} 分钟")
        app.click("rb.day.picker")
        app.await("canvas.daypicker")
    }

    @Test
    fun aSelfDriveTripsDaysShowTheirLodging() {
        app.signedIn(consented = false)
        canvasId = app.trip("自驾 桂林 3天 漓江 阳朔 龙脊 兴坪")
        openRoadBook()
        val days = runBlocking { app.client.fetchEditableSnapshot(canvasId) }.days
        // Day 1 drives 漓江 → 兴坪 and stays there; day 2 is 阳朔 alone.
        app.inList("rb.lodging.${days[0].dayId}")
        compose.onNode(hasTestTag("rb.lodging.${days[0].dayId}")).assertTextEquals("今晚住 兴坪")
        app.click("rb.day.2")
        app.inList("rb.lodging.${days[1].dayId}")
        compose.onNode(hasTestTag("rb.lodging.${days[1].dayId}")).assertTextEquals("今晚住 阳朔")
    }

    @Test
    fun aStopsOpenEntryShowsItsMemoAsTheCoreHoldsIt() {
        canvasId = createRoadBook()
        openRoadBook()
        val stopKey = "$canvasId-1-1-o"
        // Written to the core after the day was drawn: the sheet reads the stop again when it opens.
        runBlocking {
            app.client.mutateField(canvasId, XpEdit(EditKind.RB_ACTIVITY_MEMO).apply {
                targetId = stopKey
                stringValue = "早上七点前到，停北山街"
            })
        }
        app.clickInList("rb.memo.more.$stopKey")
        app.click("rb.menu.open.$stopKey")
        app.await("memo.sheet")
        compose.onNode(hasTestTag("memo.reader.title")).assertTextEquals("西湖 · 备忘")
        app.waitFor {
            compose.onAllNodes(hasTestTag("memo.reader.body") and hasText("早上七点前到，停北山街")).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun aStopIsSharedFromItsMenuAsThePlaceShareSheet() {
        canvasId = createRoadBook()
        openRoadBook()
        val stopKey = "$canvasId-1-1-o"
        app.clickInList("rb.memo.more.$stopKey")
        app.click("rb.menu.share.$stopKey")
        app.await("place.share.name")
        compose.onNode(hasTestTag("place.share.name") and hasText("西湖")).assertExists()
    }

    @Test
    fun aStopsLinkedTripOpensFromItsMenu() {
        canvasId = createRoadBook()
        val stopKey = "$canvasId-1-2-o"
        // A trip planned from the stop is linked to it by the core.
        val tripId = app.trip("灵隐寺 1天", XpTripCreateSource(canvasId, stopKey, null, 1))
        openRoadBook()
        // The links sheet reads the book's links; closed again, the stop's menu offers its trip.
        app.click("canvas.links")
        app.await("canvas.links.sheet")
        scenario!!.onActivity { (ShadowDialog.getLatestDialog() as ComponentDialog).onBackPressedDispatcher.onBackPressed() }
        app.waitFor { !app.shown("canvas.links.sheet") }
        app.clickInList("rb.memo.more.$stopKey")
        app.click("rb.menu.links.$stopKey")
        app.click("rb.linked.open")
        app.await("canvas.pane.arrange")
        app.await("trip.items")
        assertTrue(tripId.isNotEmpty())
    }
}
