/*
 * Creates a trip through the core client, opens it from the trips list in MainActivity and drives
 * the place search that the day's add button opens. The first test types a query and picks the
 * first result. It then polls the core's canvas display until day one holds one more row with that
 * name, checks that the new row shows in the list and that the search has closed. The second test
 * cuts the network through the ConnectivityManager shadow and notifies the registered callbacks
 * before searching, then expects an error and no results.
 */
package app.jalvenor

import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import app.trip.ui2.standInClient
import com.ixtanor.TravelAgentApp
import com.ixtanor.core.shared.NativeCoreClient
import com.ixtanor.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The place search the trip day's add-place button opens, as the shell opens the trip (MainActivity,
 * signed in, a created trip): the places found for the words typed, one of them added to the day.
 */
@RunWith(RobolectricTestRunner::class)
class PlaceSearchTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = RuntimeEnvironment.getApplication()
    private var scenario: ActivityScenario<MainActivity>? = null
    /**
     * Set in setup and reused by firstDayNames, so it must not be read before setup runs.
     */
    private lateinit var client: NativeCoreClient
    private lateinit var canvasId: String

    @Before
    fun openACreatedTrip() {
        client = standInClient(context)
        canvasId = runBlocking {
            client.authLoginEmail("lin@example.com", "482913", null, null)
            val started = client.tripCreateStart("杭州 2天 西湖 灵隐寺", null)
            var creation = started
            // Polls until the state equals 4, then requires a non-null canvasId.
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
        // Setup returns only once the item list is composed, since both tests scroll it first.
        waitFor("trip.items")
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

    /**
     * Fetches day one's names from the core on every call, so waits can poll it for changes.
     */
    private fun firstDayNames() = runBlocking { client.fetchCanvasDisplay(canvasId) }.days[0].items.map { it.name }

    @Test
    fun aPlaceFoundForTheWordsTypedIsAddedToTheDay() {
        // before counts rows that already carry the name. added is the current row count, which is
        // the zero-based index of the appended row: with 3 rows, the new one is trip.item.3.
        val before = firstDayNames().count { it == "西湖" }
        val added = firstDayNames().size
        // The add button sits at the list's end and may be off screen.
        compose.onNode(hasTestTag("trip.items")).performScrollToNode(hasTestTag("trip.add"))
        click("trip.add")
        waitFor("poi.search.field")
        compose.onNode(hasTestTag("poi.search.field")).performTextInput("西湖")
        click("poi.search.submit")
        waitFor("poi.result.0")
        compose.onNode(hasTestTag("poi.result.0") and hasText("西湖", substring = true, ignoreCase = false)).assertExists()
        click("poi.result.0")

        // Waits on the core, not the UI, until exactly one more row has that name.
        compose.waitUntil(10_000) { firstDayNames().count { it == "西湖" } == before + 1 }
        // The new stop is the day's last row: scrolled to, it shows the place picked.
        compose.waitUntil(10_000) {
            // Scrolling throws while the row is not composed yet, so runCatching lets the wait
            // retry.
            runCatching { compose.onNode(hasTestTag("trip.items")).performScrollToNode(hasTestTag("trip.item.$added")) }.isSuccess &&
                compose.onAllNodes(hasTestTag("trip.item.$added") and hasAnyDescendant(hasText("西湖"))).fetchSemanticsNodes().isNotEmpty()
        }
        // The search must have closed after the pick.
        assertEquals(0, compose.onAllNodes(hasTestTag("poi.search")).fetchSemanticsNodes().size)
    }

    @Test
    fun aSearchThatFailsSaysSoInsteadOfListingPlaces() {
        compose.onNode(hasTestTag("trip.items")).performScrollToNode(hasTestTag("trip.add"))
        click("trip.add")
        waitFor("poi.search.field")
        // The platform takes the network away; the app hands that on to the core, so the search fails.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        // Read before it is removed, because onLost needs the Network being lost.
        val lost = connectivity.activeNetwork!!
        shadowOf(connectivity).setActiveNetworkInfo(null)
        shadowOf(connectivity).setDefaultNetworkActive(false)
        // The callbacks are copied with toList first, so any that unregister during onLost do not
        // change the list being iterated.
        scenario!!.onActivity { shadowOf(connectivity).networkCallbacks.toList().forEach { it.onLost(lost) } }
        compose.waitForIdle()

        compose.onNode(hasTestTag("poi.search.field")).performTextInput("西湖")
        click("poi.search.submit")
        waitFor("poi.search.error")
        // No result may show alongside the error.
        assertEquals(0, compose.onAllNodes(hasTestTag("poi.result.0")).fetchSemanticsNodes().size)
    }
}
