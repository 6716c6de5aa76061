/*
 * Drives the trip-create destination inside a real NavHost on a plain ComponentActivity. The view
 * models are seeded in a hand-made ViewModelStore, so the route finds them under user-specific
 * keys. showTripCreate optionally signs in, builds PlanViewModel and lets its restore run, seeds
 * the store, sets the graph and then navigates to trip-create. The tests type and click, then wait
 * with settleUntil, which moves both the Robolectric looper and the Compose clock. Results are
 * checked on the navigation back stack and directly against the client's canvas list.
 */
package app.trip.ui

import android.content.ComponentName
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import app.canvas.CanvasListViewModel
import app.canvas.TripCreateViewModel
import app.elnotra.CityImageSessionHolder
import app.trip.ui2.NavComposableContent
import app.trip.ui2.PlanViewModel
import app.trip.ui2.standInClient
import com.ixtanor.core.shared.NativeCoreClient
import dalvorix.AnalyticsQueue
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The trip-create route as the trips shell registers it, over the native-core stand-in. */
@RunWith(RobolectricTestRunner::class)
class TripCreateRouteTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * One client serves the sign-in, PlanViewModel and both seeded view models, so a session or
     * canvas made through any of them is seen by the others.
     */
    private val client: NativeCoreClient = standInClient(context)
    /**
     * Nullable because it is assigned inside the composition; test code reads it with !! only
     * after runOnIdle has let setContent compose.
     */
    private var navController: NavHostController? = null
    /**
     * Kept so a test can check selectedCanvasId on the same instance the route was given.
     */
    private lateinit var canvasList: CanvasListViewModel

    private fun showTripCreate(signedIn: Boolean = true) {
        // Signing in before the model exists lets its restore see the session, which the isTrips()
        // check below confirms.
        if (signedIn) runBlocking { client.authLoginEmail("lin@example.com", "482913", null, null) }
        val model = PlanViewModel(client, CityImageSessionHolder(), AnalyticsQueue)
        // Runs the work the new model posted to the main looper, so isTrips() and getUserName()
        // reflect the finished restore.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(signedIn, model.isTrips())
        // ActivityScenario resolves the activity through the package manager, so Robolectric must
        // know ComponentActivity first; addActivityIfNotPresent makes repeated calls harmless.
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        val scenario = ActivityScenario.launch(ComponentActivity::class.java)
        scenario.onActivity { host ->
            // The shell's store holds the view models as Hilt builds them, under the keys the routes ask for.
            val owner = object : ViewModelStoreOwner {
                override val viewModelStore = ViewModelStore()
            }
            val factory = viewModelFactory {
                initializer { TripCreateViewModel(client) }
                initializer { CanvasListViewModel(client, CityImageSessionHolder()) }
            }
            val provider = ViewModelProvider(owner.viewModelStore, factory)
            // The result is discarded: the call only creates the view model in the store under the
            // key the route asks for, e.g. "guest-trip-create-independent" for a guest.
            provider[model.getUserName() + "-trip-create-independent", TripCreateViewModel::class.java]
            canvasList = provider[model.getUserName() + "-trips", CanvasListViewModel::class.java]
            host.setContent {
                val controller = rememberNavController()
                // Captured from the composition so code outside setContent can navigate and read
                // the back stack.
                navController = controller
                val content = NavComposableContent(model, owner, controller, canvasList, 2)
                // Starting at "trips" puts the list under trip-create, which is what the Back
                // check in the first test relies on; the other destinations stay empty because
                // only their routes are asserted.
                NavHost(controller, "trips") {
                    composable("trips") {}
                    composable("trip-create") { content(this, it) }
                    composable("canvas/{canvasId}") {}
                    composable("login") {}
                }
            }
        }
        // Navigating inside runOnIdle waits until setContent has composed the NavHost and set
        // navController.
        compose.runOnIdle { navController!!.navigate("trip-create") }
    }

    // The task is polled every 1.8 s: the looper's clock and then a frame are moved on until the
    // condition holds.
    private fun settleUntil(condition: () -> Boolean) {
        // A 20 s wall-clock limit; when it passes, the loop simply stops and the caller's next
        // assertion reports the failure.
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            // Two seconds of looper time exceeds the 1.8 s poll interval, so each pass releases at
            // least one poll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            // One frame lets Compose recompose with whatever state the poll changed, including a
            // navigation.
            compose.mainClock.advanceTimeByFrame()
            // A short real sleep gives work on other threads time to finish before the condition
            // is checked again.
            Thread.sleep(20)
        }
        compose.waitForIdle()
    }

    @Test
    fun aRequestCreatesTheTripAndOpensIt() {
        showTripCreate()
        compose.onNodeWithTag("trip.create.text").performTextInput("杭州 2天 西湖 灵隐寺")
        compose.onNodeWithTag("trip.create.generate").performClick()
        // The route pattern is compared, not the filled-in path, so any created canvas id matches.
        settleUntil { navController!!.currentDestination?.route == "canvas/{canvasId}" }

        // The id the screen navigated with, read from the back stack entry's arguments.
        val opened = compose.runOnIdle { navController!!.currentBackStackEntry?.arguments?.getString("canvasId") }
        val trips = runBlocking { client.canvasList() }.items.map { it.id }
        // Exactly one canvas exists and it is the one opened, so generate made no duplicate.
        assertEquals(listOf(opened), trips)
        assertEquals(opened, canvasList.selectedCanvasId)
        // trip-create was replaced, so Back from the trip goes to the list.
        compose.runOnIdle { navController!!.popBackStack() }
        compose.runOnIdle { assertEquals("trips", navController!!.currentDestination?.route) }
    }

    @Test
    fun anEmptyRequestShowsTheErrorAndCreatesNothing() {
        showTripCreate()
        // Generate is clicked with the text field left empty.
        compose.onNodeWithTag("trip.create.generate").performClick()
        // Waits for the error node to exist at all; it may sit off screen, hence the scroll before
        // the display check.
        settleUntil { compose.onAllNodesWithTag("trip.create.error").fetchSemanticsNodes().isNotEmpty() }

        // The code's message for a request with nothing in it.
        compose.onNodeWithTag("trip.create.error").performScrollTo().assertIsDisplayed()
            .assertTextEquals(context.getString(2131624677))
        // The failure keeps the user on trip-create instead of navigating.
        compose.runOnIdle { assertEquals("trip-create", navController!!.currentDestination?.route) }
        // The client still lists no canvas.
        assertTrue(runBlocking { client.canvasList() }.items.isEmpty())
    }

    @Test
    fun aGuestIsSentToSignInInstead() {
        showTripCreate(signedIn = false)

        // The redirect happens as the route opens, with no click needed.
        compose.runOnIdle { assertEquals("login", navController!!.currentDestination?.route) }
        // The request field is never composed for a guest.
        compose.onAllNodesWithTag("trip.create.text").assertCountEquals(0)
    }
}
