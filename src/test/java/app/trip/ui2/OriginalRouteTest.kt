/*
 * Tests the route showing a canvas's original article, in MainActivity with a test NavHost whose
 * start is trips. The first test builds its data through its own client: it creates a trip by
 * polling, shares it, then makes the same trip from that canvas with articleMakeSame. The result
 * is a new canvas whose original article is the road book. It waits for the activity's model to
 * reach the trips state before navigating. The second test navigates with no session and expects
 * to end on trips with no title shown.
 */
package app.trip.ui2

import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.ixtanor.TravelAgentApp
import com.ixtanor.core.shared.XpArticleSource
import com.ixtanor.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The "canvas/{canvasId}/original" route as the shell registers it, in the app's activity over the native-core stand-in. */
@RunWith(RobolectricTestRunner::class)
class OriginalRouteTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var nav: NavHostController

    private fun show(): PlanViewModel {
        TravelAgentApp.defaultModule.firstLaunch.set(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val model = ViewModelProvider(activity)[PlanViewModel::class.java]
        activity.setContent {
            nav = rememberNavController()
            NavHost(nav, "trips") {
                composable("trips") { Text("trips") }
                val original = RouteContentLambda(model, nav, 1)
                composable("canvas/{canvasId}/original") { original(this, it) }
            }
        }
        compose.waitForIdle()
        return model
    }

    @Test
    fun aCanvasMadeFromARoadBookShowsThatArticleAndBackLeaves() {
        // A shared trip is the road book; making the same trip from it gives a canvas with an original article.
        val client = standInClient(context)
        // runBlocking returns a pair: the new canvas id and the road book's display title.
        val (canvasId, articleTitle) = runBlocking {
            client.authLoginEmail("lin@example.com", "482913", null, null)
            val started = client.tripCreateStart("杭州 2天 西湖 灵隐寺", null)
            var creation = started
            while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
            val roadBookId = creation.canvasId!!
            // The road book is shared before it is used as the source; the returned share is not
            // needed here.
            client.shareCreate(roadBookId)
            val source = XpArticleSource().apply { id = roadBookId; kind = 2 }
            // The road book's title is the text the original screen is later expected to show.
            client.articleMakeSame(source, null, null).canvasId to client.fetchCanvasDisplay(roadBookId).title
        }
        val model = show()
        // The activity's model picks up the session the client left signed in; navigating before
        // isTrips() is true would meet the signed-out redirect the second test checks.
        compose.waitUntil(10_000) { model.isTrips() }
        compose.runOnIdle { nav.navigate("canvas/$canvasId/original") }

        // Tag and text are combined, so a title node with other text does not satisfy the wait.
        val title = hasTestTag("canvas.original.title") and hasText(articleTitle!!)
        compose.waitUntil(10_000) { compose.onAllNodes(title).fetchSemanticsNodes().isNotEmpty() }
        // Closing pops the route, leaving trips on top.
        compose.onNodeWithTag("canvas.original.close").performClick()
        compose.waitForIdle()
        assertEquals("trips", nav.currentBackStackEntry?.destination?.route)
    }

    @Test
    fun aSignedOutSessionIsSentOffTheRoute() {
        show()
        // The id is never loaded: without a session the route leaves before showing anything.
        compose.runOnIdle { nav.navigate("canvas/c1/original") }
        compose.waitForIdle()

        assertEquals("trips", nav.currentBackStackEntry?.destination?.route)
        assertEquals(0, compose.onAllNodes(hasTestTag("canvas.original.title")).fetchSemanticsNodes().size)
    }
}
