/*
 * Checks the account route as NavComposableContent builds it. After signing in, the test makes the
 * shell's PlanViewModel and puts an AccountViewModel under the user name plus "-me" in a store it
 * owns. That model's profile is loaded before anything is composed. A NavHost starting at "me"
 * then navigates to "account". The test counts the enabled and disabled sign-in labels and presses
 * the back tag to return to "me".
 */
package app.screens

import android.content.ComponentName
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import app.account.AccountViewModel
import app.account.AuthProfileLoader
import app.elnotra.CityImageSessionHolder
import app.trip.ui2.NavComposableContent
import app.trip.ui2.PlanViewModel
import app.trip.ui2.standInClient
import dalvorix.AnalyticsQueue
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The account route as the trips shell registers it, over the native-core stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountRouteTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun theAccountRouteShowsTheLinkedSignInMethodsAndGoesBack() {
        val client = standInClient(context)
        runBlocking { client.authLoginEmail("lin@example.com", "482913", null, null) }
        val model = PlanViewModel(client, CityImageSessionHolder(), AnalyticsQueue)
        // Registers ComponentActivity with the shadow package manager so that ActivityScenario can
        // resolve and launch it.
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        val scenario = ActivityScenario.launch(ComponentActivity::class.java)
        // Set inside setContent and read later from the test thread, for both navigating and
        // checking the current route.
        var navController: NavHostController? = null
        scenario.onActivity { host ->
            // The me tab's view model for this session (key "<user>-me") in the shell's store,
            // loaded as the me screen loads it: the account route reads the same instance.
            val owner = object : ViewModelStoreOwner {
                override val viewModelStore = ViewModelStore()
            }
            val factory = viewModelFactory { initializer { AccountViewModel(client) } }
            // The provider returns the instance stored under this key, creating it with the
            // factory only on the first request for that key.
            val account = ViewModelProvider(owner.viewModelStore, factory)[model.getUserName() + "-me", AccountViewModel::class.java]
            // Runs to completion before setContent, so the profile is already loaded when the
            // account route first composes.
            runBlocking { AuthProfileLoader(account).load() }
            host.setContent {
                val controller = rememberNavController()
                navController = controller
                // The owner passed here holds the loaded model. content is later invoked with the
                // composable scope and its back-stack entry.
                val content = NavComposableContent(model, owner, controller, mutableStateOf(null), 0)
                NavHost(controller, "me") {
                    composable("me") {}
                    composable("account") { content(this, it) }
                }
            }
        }
        // Navigation runs once the composition is idle, so the NavHost and its graph exist before
        // navigate is called.
        compose.runOnIdle { navController!!.navigate("account") }

        // E-mail is linked; WeChat and Apple are not.
        compose.onAllNodesWithText("已开启").assertCountEquals(1)
        // One enabled label and two disabled ones: three sign-in methods in all.
        compose.onAllNodesWithText("未开启").assertCountEquals(2)
        // Back should pop "account" and leave "me" as the current destination.
        compose.onNodeWithTag("account.back").performClick()
        compose.runOnIdle { assertEquals("me", navController!!.currentDestination?.route) }
    }
}
