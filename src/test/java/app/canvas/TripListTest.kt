/*
 * Runs MainActivity through TripsApp to check the trips tab's list. The tests cover reloading on a
 * pull, the filter chips, the empty state, star and remove lasting into a new process, the cached
 * list while the core reports offline, and a split or single pane depending on window width. Trips
 * are made through the client before or during launch, so each test waits on the row tagged with
 * the returned canvasId rather than on timing. Assertions check both what the screen shows and
 * what canvasList returns.
 */
package app.canvas

import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import androidx.test.core.app.ApplicationProvider
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The trips tab's list, from MainActivity on the native-core stand-in. */
@RunWith(RobolectricTestRunner::class)
class TripListTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app by lazy { TripsApp(compose) }

    @Test
    fun theListLoadsAndAPullLoadsItAgain() {
        app.signedIn()
        val first = app.trip("杭州 2天 西湖")
        app.launch().use {
            app.tripsTab()
            app.await("trips.item.$first")
            // A trip made elsewhere shows once the list is pulled down.
            val second = app.trip("苏州 1天 拙政园")
            // The second trip is made after the list has loaded, so it must stay absent until the
            // swipe on trips.list reloads the list.
            assertTrue(!app.shown("trips.item.$second"))
            compose.onNode(hasTestTag("trips.list")).performTouchInput { swipeDown() }
            app.await("trips.item.$second")
        }
    }

    @Test
    fun theFilterShowsRoadBooksOnlyOrEverything() {
        app.signedIn()
        val trip = app.trip("杭州 2天 西湖")
        app.launch().use {
            app.tripsTab()
            app.await("trips.item.$trip")
            app.click("trips.filter.jalvenor")
            // After the jalvenor filter is chosen, the trip's row must leave the tree; the all
            // filter brings it back.
            app.waitFor { !app.shown("trips.item.$trip") }
            app.click("trips.filter.all")
            app.await("trips.item.$trip")
        }
    }

    @Test
    fun withNothingCreatedTheEmptyStateShows() {
        app.signedIn()
        app.launch().use {
            app.tripsTab()
            app.await("trips.empty")
        }
    }

    @Test
    fun starAndRemoveChangeTheListAndLastAfterARestart() {
        app.signedIn()
        val kept = app.trip("杭州 2天 西湖")
        val removed = app.trip("苏州 1天 拙政园")
        app.launch().use {
            app.tripsTab()
            app.click("trips.star.$kept")
            // Waits on the core rather than the screen: the star is known to have landed only when
            // the first item that canvasList returns is starred.
            app.waitFor { runBlocking { app.client.canvasList() }.items.first().starred }
            // Removing asks first; cancelling keeps the trip.
            app.click("trips.remove.$removed")
            app.click("trips.remove.cancel")
            app.await("trips.item.$removed")
            app.click("trips.remove.$removed")
            app.click("trips.remove.confirm")
            app.waitFor { !app.shown("trips.item.$removed") }
        }
        // newProcess resets the first-launch flags, so the second launch starts like a fresh
        // process over the same client state.
        app.newProcess()
        app.launch().use {
            app.tripsTab()
            app.await("trips.item.$kept")
            assertTrue(!app.shown("trips.item.$removed"))
            compose.onNode(hasTestTag("trips.star.$kept")).assertExists()
            val items = runBlocking { app.client.canvasList() }.items
            assertEquals(listOf(kept), items.map { it.id })
            assertTrue(items.single().starred)
        }
    }

    @Test
    fun withTheCoreOfflineTheCachedListShows() {
        app.signedIn()
        val trip = app.trip("杭州 2天 西湖")
        app.launch().use { scenario ->
            // The platform reports the network gone; the app's network monitoring hands it on to the core.
            val connectivity = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
            val network = connectivity.activeNetwork!!
            // Clearing the active network info and the default-network flag does not reach the
            // core by itself; calling onLost on every registered callback carries the loss on, and
            // this runs through onActivity.
            shadowOf(connectivity).setActiveNetworkInfo(null)
            shadowOf(connectivity).setDefaultNetworkActive(false)
            scenario.onActivity { shadowOf(connectivity).networkCallbacks.toList().forEach { it.onLost(network) } }
        }
        // The app comes back with the core still offline: the list it loads is the core's cached one.
        app.launch().use { scenario ->
            app.tripsTab()
            app.await("trips.item.$trip")
            var failure: Throwable? = null
            // The call goes through the activity's own client, so the OFFLINE category confirms
            // the core is still offline in this second launch, even though the row has loaded.
            scenario.onActivity { failure = runCatching { runBlocking { it.client.canvasList() } }.exceptionOrNull() }
            assertEquals(CoreErrorCategory.OFFLINE, (failure as CoreException).category)
            // Starring needs the network: its failure shows until it is closed.
            app.click("trips.star.$trip")
            app.await("trips.failed")
            app.click("trips.failed.ok")
            app.waitFor { !app.shown("trips.failed") }
        }
    }

    @Test
    @Config(qualifiers = "+w900dp-h600dp")
    fun onAWideWindowTheListAndTheTripShowSideBySide() {
        app.signedIn()
        val trip = app.trip("杭州 2天 西湖")
        app.launch().use {
            app.tripsTab()
            app.click("trips.item.$trip")
            app.waitFor { compose.onAllNodes(hasTestTag("trips.list")).fetchSemanticsNodes().isNotEmpty() && app.shownText("第 1 天") }
            compose.onAllNodesWithText("第 1 天").onFirst().assertIsDisplayed()
            compose.onNode(hasTestTag("trips.list")).assertIsDisplayed()
        }
    }

    @Test
    fun onAPhoneTheTripTakesTheScreen() {
        app.signedIn()
        val trip = app.trip("杭州 2天 西湖")
        app.launch().use {
            app.tripsTab()
            app.click("trips.item.$trip")
            app.waitFor { app.shownText("第 1 天") }
            // On the default configuration, opening a trip removes trips.list from the tree
            // entirely, not just from view.
            assertTrue(!app.shown("trips.list"))
        }
    }
}
