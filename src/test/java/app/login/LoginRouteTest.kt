/*
 * Puts a NavHost with "me", "login" and a public-share route into MainActivity's content, with the
 * PlanViewModel taken from hiltViewModel and shared with LoginRoute. signIn navigates to login,
 * fills both fields and submits. The tests then check that success leaves the route with a session
 * loaded, that a rejected address stays with the core's error, and that a public share set as an
 * event before sign-in is reopened with autocollect.
 */
package app.login

import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.startup.InitializationProvider
import app.trip.ui2.CanvasOptions
import app.trip.ui2.LoginRoute
import app.trip.ui2.PlanViewModel
import app.trip.ui2.PublicShare
import com.ixtanor.core.shared.XpNativeRegistrationContext
import com.ixtanor.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The "login" route as the trips shell registers it, in the app's activity, over the native-core stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginRouteTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var navController: NavHostController
    private lateinit var model: PlanViewModel

    @Before
    fun startProcess() {
        // The startup initializers run first, before the activity that the core-backed route
        // depends on is created.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.ralvavel.xpzj.androidx-startup")
        // MainActivity is set up and then its content is replaced, so hiltViewModel resolves the
        // model within that activity.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.setContent {
            navController = rememberNavController()
            model = hiltViewModel()
            val login = LoginRoute(XpNativeRegistrationContext("V2.0.1-APP"), model, navController)
            NavHost(navController, "me") {
                composable("me") { Text("me") }
                composable("login") { login(this, it) }
                // The public route declares its token and autocollect arguments, so the test can
                // read them back from the entry's arguments after the redirect.
                val publicArguments = listOf(
                    navArgument("token", CanvasOptions.publicTokenArgument),
                    navArgument("autocollect", CanvasOptions.autocollectArgument),
                )
                composable("public/{token}?autocollect={autocollect}", publicArguments) { Text("public") }
            }
        }
    }

    private fun signIn(email: String) {
        compose.runOnIdle { navController.navigate("login") }
        compose.onNodeWithTag("login.email").performTextInput(email)
        compose.onNodeWithTag("login.password").performTextInput("pass123")
        // Every sign-in uses the same password; only the address changes between tests.
        compose.onNodeWithTag("login.email.submit").performClick()
    }

    @Test
    fun signingInWithEmailLoadsTheSessionAndLeavesTheRoute() {
        signIn("ada@example.org")

        compose.waitUntil(10_000) { navController.currentDestination?.route == "me" }
        // Leaving the route and loading the session are waited for separately, each with its own
        // 10 second limit.
        compose.waitUntil(10_000) { model.getSession()?.hasEmail == true }
        compose.onNodeWithText("me").assertExists()
    }

    @Test
    fun aRejectedAddressStaysOnTheRouteWithTheError() {
        signIn("not-an-address")

        compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("login.error")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals("login", navController.currentDestination?.route)
        // The core's message for the rejection, in the language the app gave it (zh).
        compose.onNodeWithTag("login.error").assertTextEquals("登录失败\n邮箱地址无效")
    }

    @Test
    fun aPublicShareThatWaitedForTheLoginOpensAgainToCollect() {
        compose.runOnIdle {
            // The public route is opened first and the share is then set as a pending event, which
            // the successful login acts on.
            navController.navigate("public/7fK2pQ")
            model.setEvent(PublicShare("7fK2pQ"))
        }
        signIn("ada@example.org")

        compose.waitUntil(10_000) { navController.currentBackStackEntry?.arguments?.getBoolean("autocollect") == true }
        // The public overlay below the login is replaced, and the login route is gone with it.
        val routes = navController.currentBackStack.value.mapNotNull { it.destination.route }
        // Routes are the patterns, not the filled values: the login entry is gone and the public
        // entry has been replaced by one with autocollect set.
        assertEquals(listOf("me", "public/{token}?autocollect={autocollect}"), routes)
        assertEquals("7fK2pQ", navController.currentBackStackEntry?.arguments?.getString("token"))
        // The pending event is cleared once it has been used.
        assertNull(model.eventState.value)
    }
}
