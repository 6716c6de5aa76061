/*
 * Composes the roadbooks route from NavComposableContent inside a plain ComponentActivity. It
 * checks that the route's screen tag is displayed and that a WebView exists in the activity's view
 * tree. No one signs in here. The PlanViewModel and ArticleFeedViewModel share the same client.
 */
package app.screens

import android.content.Context
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.activity.compose.setContent
import androidx.test.core.app.ActivityScenario
import android.content.ComponentName
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.onNodeWithTag
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.elnotra.CityImageSessionHolder
import app.trip.ui2.NavComposableContent
import app.trip.ui2.PlanViewModel
import app.trip.ui2.standInClient
import app.zalvera.ArticleFeedViewModel
import dalvorix.AnalyticsQueue
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The roadbooks route as the trips shell registers it, over the native-core stand-in. */
@RunWith(RobolectricTestRunner::class)
class RoadbooksRouteTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun theRoadbooksRouteShowsTheReaderView() {
        val client = standInClient(context)
        val model = PlanViewModel(client, CityImageSessionHolder(), AnalyticsQueue)
        val articles = ArticleFeedViewModel(client)
        // A plain activity hosts the route, as the shell's activity does.
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        val scenario = ActivityScenario.launch(ComponentActivity::class.java)
        // Kept so the view tree can be searched after composition, outside the onActivity
        // callback.
        var activity: ComponentActivity? = null
        scenario.onActivity { host ->
            activity = host
            host.setContent {
                val navController = rememberNavController()
                // This overload takes the host activity, the plan model, the article feed and the
                // controller. Its result is called with the route's scope and back-stack entry.
                val roadbooks = NavComposableContent(host, model, articles, navController)
                NavHost(navController, "roadbooks") {
                    composable("roadbooks") { roadbooks(this, it) }
                }
            }
        }

        compose.onNodeWithTag("roadbooks.screen").assertIsDisplayed()
        // The reader is an Android View embedded in the composition, so it is found by walking the
        // decor view rather than through semantics.
        val reader = activity!!.window.decorView.findWebView()
        assertEquals(true, reader != null)
    }

    /**
     * Depth-first search: returns the view itself if it is a WebView, otherwise the first match
     * among its children in index order, otherwise null.
     */
    private fun android.view.View.findWebView(): WebView? = when (this) {
        is WebView -> this
        is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findWebView() }
        else -> null
    }
}
