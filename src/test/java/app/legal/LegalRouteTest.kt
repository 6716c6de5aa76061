/*
 * Hosts LegalRoute in a bare NavHost inside a plain ComponentActivity, starting at "me". The tests
 * navigate to legal/{doc}: a known document shows its text and a back control that returns to
 * "me", and an unknown one renders nothing while the destination stays put.
 */
package app.legal

import androidx.compose.material3.Text
import androidx.compose.ui.test.assertIsDisplayed
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import app.trip.ui2.CanvasOptions
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The legal/{doc} route as the trips shell registers it. */
@RunWith(RobolectricTestRunner::class)
class LegalRouteTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var navController: NavHostController

    private fun showGraph() {
        // A plain ComponentActivity is built and set up, then its content is replaced with the
        // graph under test.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            navController = rememberNavController()
            val legal = LegalRoute(2, navController)
            NavHost(navController, "me") {
                composable("me") { Text("me") }
                // The doc argument uses the shell's own argument definition; the route is invoked
                // with the content scope and the back stack entry.
                composable("legal/{doc}", listOf(navArgument("doc", CanvasOptions.legalDocArgument))) { legal(this, it) }
            }
        }
    }

    @Test
    fun theRouteShowsTheNamedDocumentAndBackReturns() {
        showGraph()
        // Navigation runs on idle, once the NavHost has been composed and navController has been
        // assigned.
        compose.runOnIdle { navController.navigate("legal/privacy") }

        compose.onNodeWithText("本文件为隐私政策（privacy）。").assertIsDisplayed()
        compose.onNodeWithTag("legal.back").performClick()
        compose.onNodeWithText("me").assertIsDisplayed()
    }

    @Test
    fun anUnknownDocumentShowsNothing() {
        showGraph()
        compose.runOnIdle { navController.navigate("legal/cookies") }

        compose.onNodeWithTag("legal.back").assertDoesNotExist()
        compose.onNodeWithText("用户协议").assertDoesNotExist()
        // The destination stays legal/{doc}, so nothing navigates away on an unknown document; the
        // screen just stays empty.
        assertEquals("legal/{doc}", navController.currentDestination?.route)
    }
}
