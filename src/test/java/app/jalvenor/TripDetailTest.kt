/*
 * Drives MainActivity's trip detail through Compose test tags over a trip created in the core
 * before each test: the setup signs in through the client from standInClient, starts a creation,
 * polls it, keeps the canvas id, then opens the trip from the trips tab. Most tests act through
 * the UI and then call restart(), so what they read back must come from stored state rather than
 * from the composition that made the change. Some tests also check the core directly with
 * fetchCanvasDisplay or fetchEditableSnapshot, or write to it before reopening. The network
 * helpers change the shadow ConnectivityManager and fire its registered callbacks, and the lost
 * network is kept in fields for a later reconnect.
 */
package app.jalvenor

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import app.trip.ui2.standInClient
import com.ixtanor.TravelAgentApp
import com.ixtanor.core.shared.DisplayFormat
import com.ixtanor.core.shared.EditKind
import com.ixtanor.core.shared.MemberRole
import com.ixtanor.core.shared.XpCollabAction
import com.ixtanor.core.shared.XpEdit
import com.ixtanor.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The trip detail as the shell opens it: MainActivity, signed in, the trips tab, a created 3-day
 * trip (one place a day) tapped in the list; a restart finishes the activity and launches it again.
 */
@RunWith(RobolectricTestRunner::class)
class TripDetailTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = RuntimeEnvironment.getApplication()
    private var scenario: ActivityScenario<MainActivity>? = null
    private lateinit var canvasId: String

    @Before
    fun openACreatedTrip() {
        // Polls with the task id from the start call until the state reads 4, then requires the
        // canvas id, which throws if it is null.
        canvasId = runBlocking {
            val client = standInClient(context)
            client.authLoginEmail("lin@example.com", "482913", null, null)
            val started = client.tripCreateStart("成都 3天 宽窄巷子 武侯祠 锦里", null)
            var creation = started
            while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
            creation.canvasId!!
        }
        // Starts the androidx startup provider, so its initializers have run before MainActivity
        // is first launched.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.ralvavel.xpzj.androidx-startup")
        open(acceptConsent = true)
    }

    @After
    fun close() {
        scenario?.close()
    }

    private fun open(acceptConsent: Boolean) {
        // Both first-launch flags are cleared on every launch, restarts included, before the
        // activity is created.
        TravelAgentApp.defaultModule.firstLaunch.set(false)
        TravelAgentApp.defaultModule.isFirstLaunch = false
        scenario = ActivityScenario.launch(MainActivity::class.java).also { s -> s.onActivity { it.onEnterAnimationComplete() } }
        // Only the first open accepts consent; restarts pass false, because click() would wait the
        // full 10 seconds for a privacy.accept tag and then throw.
        if (acceptConsent) click("privacy.accept")
        click("tab.trips")
        // Every open, restarts included, goes through the trips tab and taps this trip's row, then
        // waits for the item list.
        click("trips.item.$canvasId")
        waitFor("trip.items")
    }

    /**
     * The old scenario is closed before the new launch, so nothing held in the old activity can
     * carry over.
     */
    private fun restart() {
        scenario!!.close()
        open(acceptConsent = false)
    }

    /**
     * waitUntil throws once the 10 000 ms pass without a node carrying the tag, which fails the
     * test at that step.
     */
    private fun waitFor(tag: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }

    private fun click(tag: String) {
        waitFor(tag)
        compose.onNode(hasTestTag(tag)).performClick()
        // Waiting for idle lets the click's recomposition settle, so the next lookup sees the
        // updated tree.
        compose.waitForIdle()
    }

    private fun text(value: String): SemanticsNodeInteraction {
        compose.waitUntil(10_000) { compose.onAllNodesWithText(value).fetchSemanticsNodes().isNotEmpty() }
        // A text can appear in more than one node (a title and a stop, say), so the first match is
        // taken once any exists.
        return compose.onAllNodesWithText(value).onFirst()
    }

    /**
     * Matches the scrollable node inside the tagged picker, which is the node that
     * performScrollToIndex acts on.
     */
    private fun wheel(tag: String) = compose.onNode(hasScrollAction() and hasAnyAncestor(hasTestTag(tag)))

    /**
     * Key of a day's first stop as the tags use it; for example, day 2 gives "<canvasId>-2-1".
     */
    private fun item(day: Int) = "$canvasId-$day-1"

    @Test
    fun eachDayOfTheCreatedTripShowsItsStop() {
        text("成都 3天 宽窄巷子 武侯祠 锦里").assertIsDisplayed()
        text("宽窄巷子").assertIsDisplayed()
        click("rb.day.2")
        text("武侯祠").assertIsDisplayed()
        click("rb.day.3")
        text("锦里").assertIsDisplayed()
    }

    @Test
    fun anOverLongMemoIsHeldAtItsLimitSavedAndReadBack() {
        val memo = compose.onNode(hasTestTag("trip.memo.${item(1)}"))
        // 600 characters go in, but the counter and the reloaded text both expect 500, so the
        // field caps the input at its 500 limit.
        memo.performTextInput("川".repeat(600))
        memo.performImeAction()
        compose.onNode(hasTestTag("trip.items")).performScrollToNode(hasText("500/500"))
        text("500/500").assertIsDisplayed()

        restart()
        compose.onNode(hasTestTag("trip.memo.${item(1)}") and hasText("川".repeat(500))).assertIsDisplayed()
    }

    @Test
    fun aStopsStartTimeAndStayArePickedOnTheirWheelsAndReadBack() {
        click("trip.time.0")
        // Hour index 10 and duration index 1 are expected to give the 600 to 660 range (600 + 60)
        // and a 60 minute stay.
        wheel("time.wheel.hour").performScrollToIndex(10)
        // The same tag is clicked again after the scroll to end the pick before the duration
        // picker is opened.
        click("trip.time.0")
        click("trip.duration.0")
        wheel("duration.wheel").performScrollToIndex(1)
        click("trip.duration.0")
        text(DisplayFormat.timeRange(600, 660)).assertIsDisplayed()
        text("60 分钟").assertIsDisplayed()

        restart()
        text(DisplayFormat.timeRange(600, 660)).assertIsDisplayed()
        text("60 分钟").assertIsDisplayed()
    }

    @Test
    fun aStopMovedToDayTwoShowsThereAndReadsBack() {
        compose.onNode(hasContentDescription("更多操作")).performClick()
        text("移到其他天").performClick()
        // The move picker's tags count from 0, so move.day.1 is the second day, shown under
        // rb.day.2.
        click("move.day.1")
        text("移动").performClick()
        compose.waitForIdle()
        click("rb.day.2")
        // The moved stop may sit below day two's own stop, so the list is scrolled to it before
        // the assertion.
        compose.onNode(hasTestTag("trip.items")).performScrollToNode(hasText("宽窄巷子"))
        text("宽窄巷子").assertIsDisplayed()

        restart()
        click("rb.day.2")
        // After the restart, day two holds both its own stop and the moved one.
        text("武侯祠").assertIsDisplayed()
        compose.onNode(hasTestTag("trip.items")).performScrollToNode(hasText("宽窄巷子"))
        text("宽窄巷子").assertIsDisplayed()
    }

    @Test
    fun dayTwosCityIsSetAndReadBack() {
        click("rb.day.2")
        click("trip.city")
        // Replacement rather than input, so the day's existing city text does not stay in front of
        // the new one.
        compose.onNode(hasTestTag("trip.city.edit")).performTextReplacement("都江堰")
        click("trip.city.save")
        text("都江堰").assertIsDisplayed()
        click("rb.day.1")
        // Day one still shows the original city, so the edit changed only day two.
        text("成都").assertIsDisplayed()

        restart()
        click("rb.day.2")
        text("都江堰").assertIsDisplayed()
    }

    @Test
    fun aDayIsInsertedAndRemovedAndEachReadsBack() {
        click("trip.day.insert")
        text("插入").performClick()
        // A fourth day tab shows that one day was added to the three.
        waitFor("rb.day.4")
        // The inserted day (after day 1) is picked once it appears.
        compose.waitUntil(10_000) { compose.onAllNodes(isSelected() and hasAnyAncestor(hasTestTag("rb.day.2"))).fetchSemanticsNodes().isNotEmpty() }

        restart()
        waitFor("rb.day.4")
        // The inserted day is the empty second one; only an empty day offers removal.
        click("rb.day.2")
        click("trip.day.delete")
        text("删除").performClick()
        // Removal is confirmed by the fourth tab disappearing, since the days after it shift back
        // by one.
        compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("rb.day.4")).fetchSemanticsNodes().isEmpty() }

        restart()
        waitFor("rb.day.3")
        assertEquals(0, compose.onAllNodes(hasTestTag("rb.day.4")).fetchSemanticsNodes().size)
        click("rb.day.2")
        // After removal and a restart, the original second day is back at index 2 with its stop.
        text("武侯祠").assertIsDisplayed()
    }

    @Test
    fun aStopIsPutFirstFromItsMenusReorderEntryAndReadsBack() {
        dayTwosStopMovedToDayOne()
        // trip.item.1 is the second row of day one, the stop moved there from day two.
        compose.onNode(hasTestTag("trip.items")).performScrollToNode(hasTestTag("trip.item.1"))
        compose.onNode(hasContentDescription("更多操作") and hasAnyAncestor(hasTestTag("trip.item.1"))).performClick()
        text("调整顺序").performClick()
        // Position 0 puts the stop first; firstOfDay then finds it inside the trip.item.0 row.
        click("reorder.position.0")
        compose.waitUntil(10_000) { firstOfDay("武侯祠") }

        restart()
        assertTrue(firstOfDay("武侯祠"))
        // The core's own order for day one is checked as well, not only the list that is drawn.
        assertEquals(listOf("武侯祠", "宽窄巷子"), runBlocking { standInClient(context).fetchCanvasDisplay(canvasId) }.days[0].items.map { it.name })
    }

    /** Day one then holds 宽窄巷子 and 武侯祠, as the reopened trip shows them. */
    private fun dayTwosStopMovedToDayOne() {
        runBlocking {
            // Indexes count from 0: the edit takes day two's first stop (item(2)) and moves it to
            // day one. The restart that follows lets the detail read the new order.
            standInClient(context).mutateField(canvasId, XpEdit(EditKind.MOVE_TO_DAY).also {
                it.dayIndex = 1
                it.targetId = item(2)
                it.targetDayIndex = 0
            })
        }
        restart()
    }

    private fun firstOfDay(name: String) =
        compose.onAllNodes(hasText(name) and hasAnyAncestor(hasTestTag("trip.item.0"))).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aStopDraggedUpAndThenDownAgainIsBackInItsPlace() {
        dayTwosStopMovedToDayOne()
        // Drags the second row up one row height, then the next drag takes it from row 0 back down
        // one row.
        dragRow(1, rows = -1)
        compose.waitUntil(10_000) { firstOfDay("武侯祠") }
        // The row dragged keeps its place in the list: the next drag starts from where it now is.
        dragRow(0, rows = 1)
        compose.waitUntil(10_000) {
            // Only the core's order proves the round trip, so it is fetched again on each poll
            // until it matches.
            runBlocking { standInClient(context).fetchCanvasDisplay(canvasId) }.days[0].items.map { it.name } == listOf("宽窄巷子", "武侯祠")
        }
    }

    /** Long-presses the row's drag handle and drags it by [rows] row heights. */
    private fun dragRow(index: Int, rows: Int) {
        compose.onNode(hasTestTag("trip.items")).performScrollToNode(hasTestTag("trip.item.$index"))
        // Row height in pixels; the drag moves rows × height, so rows = -1 moves up exactly one
        // row.
        val height = compose.onNode(hasTestTag("trip.item.$index")).fetchSemanticsNode().size.height
        compose.onNode(hasContentDescription(context.getString(R.string.trip_drag_to_reorder)) and hasAnyAncestor(hasTestTag("trip.item.$index")))
            .performTouchInput {
                down(center)
                // The event time advances 100 ms past the long-press timeout, so the press counts
                // as a long press before the move starts.
                advanceEventTime(viewConfiguration.longPressTimeoutMillis + 100)
                moveBy(Offset(0f, rows * height.toFloat()))
                up()
            }
        compose.waitForIdle()
    }

    @Test
    fun theTripIsRenamedAndReadsBack() {
        text("成都 3天 宽窄巷子 武侯祠 锦里").performClick()
        compose.onNode(hasTestTag("canvas.title.edit")).performTextReplacement("成都慢游")
        compose.onNode(hasTestTag("canvas.title.edit")).performImeAction()
        text("成都慢游").assertIsDisplayed()

        restart()
        text("成都慢游").assertIsDisplayed()
    }

    @Test
    fun theLedgerOpensFromTheTripsLedgerTab() {
        click("canvas.pane.ledger")
        waitFor("ledger.list")
        compose.onNode(hasTestTag("ledger.add")).assertIsDisplayed()
        assertEquals(0, compose.onAllNodes(hasTestTag("trip.items")).fetchSemanticsNodes().size)

        click("canvas.pane.arrange")
        waitFor("trip.items")
    }

    /** The platform takes the network away or gives it back; the app's network monitoring hands it on to the core. */
    private fun network(connected: Boolean) {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        if (!connected) {
            // Disconnecting saves the active network and its info, and a later reconnect reuses
            // them, so a reconnect needs an earlier disconnect in the same test or the !! throws.
            lostNetwork = connectivity.activeNetwork!!
            lostInfo = connectivity.activeNetworkInfo
        }
        shadowOf(connectivity).setActiveNetworkInfo(if (connected) lostInfo else null)
        shadowOf(connectivity).setDefaultNetworkActive(connected)
        scenario!!.onActivity {
            // The callbacks are copied to a list before iteration, so the loop runs over a fixed
            // set even if a callback registers or unregisters one.
            shadowOf(connectivity).networkCallbacks.toList().forEach { callback ->
                if (connected) {
                    callback.onAvailable(lostNetwork!!)
                    // On reconnect the callbacks also get the restored network's capabilities,
                    // read back from the connectivity manager.
                    callback.onCapabilitiesChanged(lostNetwork!!, connectivity.getNetworkCapabilities(lostNetwork)!!)
                } else {
                    callback.onLost(lostNetwork!!)
                }
            }
        }
        compose.waitForIdle()
    }

    /**
     * These are test-instance fields, so they outlive restart() and hold the network lost before
     * it.
     */
    private var lostNetwork: Network? = null
    private var lostInfo: NetworkInfo? = null

    /** With the network lost, the first stop's memo is edited: the edit waits as a draft. */
    private fun editMemoOffline() {
        network(connected = false)
        val memo = compose.onNode(hasTestTag("trip.memo.${item(1)}"))
        memo.performTextInput("离线备注")
        memo.performImeAction()
        // The scroll fails unless a 保存中… label exists, which is how this step checks that the edit
        // is waiting unsent.
        compose.onNode(hasTestTag("trip.items")).performScrollToNode(hasText("保存中…"))
    }

    @Test
    fun aMemoEditedOfflineStaysADraftAcrossARestartAndIsSentOnceTheCoreIsBack() {
        editMemoOffline()

        // The app comes back with the core still offline: the edit is still a draft.
        restart()
        // After a restart with no network, the edit still shows as pending, with the offline text
        // kept in the memo.
        compose.onNode(hasTestTag("trip.items")).performScrollToNode(hasText("保存中…"))
        compose.onNode(hasTestTag("trip.memo.${item(1)}") and hasText("离线备注")).assertIsDisplayed()

        // The network is back; leaving the trip sends the draft.
        network(connected = true)
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        click("trips.item.$canvasId")
        waitFor("trip.items")
        compose.onNode(hasTestTag("trip.memo.${item(1)}") and hasText("离线备注")).assertIsDisplayed()
        // Once the trip is reopened, no pending label is left on screen and the core holds no
        // drafts.
        assertEquals(0, compose.onAllNodesWithText("保存中…").fetchSemanticsNodes().size)
        val drafts = runBlocking { standInClient(context).fetchEditableSnapshot(canvasId) }.drafts
        assertEquals(0, drafts.size)
    }

    @Test
    fun aMemoDraftOvertakenByAnEditorsSaveOfTheSameStopIsAConflictToRetryOrDiscard() {
        editMemoOffline()
        // The connection comes back before the other account's save, so that save reaches the core
        // while the local draft is still unsent.
        network(connected = true)

        // Meanwhile mei, made an editor, saves her memo for the same stop first.
        runBlocking {
            val client = standInClient(context)
            val token = client.inviteCreate(canvasId).token!!
            // Logs out, signs in with the given address and returns its user id; each switch of
            // account below goes through it.
            suspend fun signIn(email: String) = client.authLogout().let { client.authLoginEmail(email, "482913", null, null).userId!! }
            val mei = signIn("mei@example.com")
            // The second account joins with the invite token; the owner then approves it as an
            // editor, so its memo edit is allowed.
            client.inviteJoin(token)
            signIn("lin@example.com")
            client.collabAction(canvasId, XpCollabAction.approve(mei, MemberRole.EDITOR))
            signIn("mei@example.com")
            // The same stop, item(1), as the offline draft, so the draft now meets a newer saved
            // value.
            client.mutateField(canvasId, XpEdit(EditKind.MEMO).also { it.targetId = item(1); it.stringValue = "美的备注" })
            signIn("lin@example.com")
        }
        restart()
        // After the restart the draft shows retry and discard controls; discard is chosen.
        compose.onNode(hasTestTag("trip.items")).performScrollToNode(hasTestTag("draft.retry"))
        click("draft.discard")
        compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("draft.discard")).fetchSemanticsNodes().isEmpty() }
        val canvas = runBlocking { standInClient(context).fetchEditableSnapshot(canvasId) }
        assertEquals(0, canvas.drafts.size)
        // Discarding clears the draft and keeps the other account's memo as the stop's stored
        // memo.
        assertEquals("美的备注", canvas.days[0].items[0].memoEditorInitial)
    }
}
