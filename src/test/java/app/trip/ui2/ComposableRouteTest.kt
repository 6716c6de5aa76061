/*
 * Runs the me, public and invite routes inside MainActivity, so Hilt supplies their view models; a
 * test NavHost replaces the activity's content, and all routes share the activity's PlanViewModel.
 * show() builds and sets up the activity, sets the graph at a chosen start and returns the model;
 * the tests then navigate, click tagged nodes and read the current route. The invite and public
 * tests first prepare data through a separately built client: sign in, create a trip by polling,
 * make an invite or share, sign out. The screen thus meets a signed-out session, and the test
 * checks that the model's pendingResult keeps the token.
 */
package app.trip.ui2

import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import app.R
import app.collab.CollabViewModel
import com.ixtanor.TravelAgentApp
import com.ixtanor.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The me and invite routes as the shell registers them, in the app's activity so that Hilt builds
 * their view models over the native-core stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ComposableRouteTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Assigned inside the composition; route() and the tests read it only after waitForIdle.
     */
    private lateinit var nav: NavHostController

    private fun show(start: String): PlanViewModel {
        // Not the process's first activity: no splash, whose exit the routes would wait behind.
        TravelAgentApp.defaultModule.firstLaunch.set(true)
        // setup() takes the activity through create, start and resume before its content is
        // replaced below.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Keyed to the activity, so this is the same instance the routes use and the assertions
        // read.
        val model = ViewModelProvider(activity)[PlanViewModel::class.java]
        activity.setContent {
            nav = rememberNavController()
            NavHost(nav, start) {
                val me = ComposableRoute(model, activity, nav)
                composable("me") { me(this, it) }
                val public = ComposableRoute(activity, model, nav, 0)
                // The query argument is optional with a false default, so a plain "public/{token}"
                // link also matches this destination.
                val autocollect = navArgument("autocollect") { type = NavType.BoolType; defaultValue = false }
                composable("public/{token}?autocollect={autocollect}", listOf(autocollect)) { public(this, it) }
                val invite = ComposableRoute(activity, model, nav, 1)
                composable("invite/{token}") { invite(this, it) }
                // login and feedback show only a Text, so the tests assert on the route alone.
                composable("login") { Text("login") }
                composable("feedback") { Text("feedback") }
            }
        }
        compose.waitForIdle()
        return model
    }

    /**
     * Gives the registered pattern, not the filled-in path, e.g. "invite/{token}" for any token.
     */
    private fun route() = nav.currentBackStackEntry?.destination?.route

    @Test
    fun theMeTabOpensSignInAndFeedbackForASignedOutUser() {
        show("me")
        compose.onNode(hasText(context.getString(R.string.me_tab))).assertExists()
        compose.onNode(hasTestTag("me.signIn")).performClick()
        compose.waitForIdle()
        assertEquals("login", route())
        // Returning to me is needed before the feedback entry can be clicked.
        nav.popBackStack()
        compose.waitForIdle()
        compose.onNode(hasText(context.getString(R.string.feedback_title))).performClick()
        compose.waitForIdle()
        assertEquals("feedback", route())
    }

    @Test
    fun aSignedOutInviteeIsSentToSignInWithTheTokenKept() {
        // The inviter's trip and invite, made before the screen shows, through a client over the same
        // stand-in data.
        val client = standInClient(context)
        // runBlocking returns the block's last expression, so token is the invite's token read
        // after the logout.
        val token = runBlocking {
            client.authLoginEmail("lin@example.com", "482913", null, null)
            val started = client.tripCreateStart("厦门 2天 鼓浪屿", null)
            var creation = started
            // Polls with no delay or cap until state equals 4; canvasId is then read with !!.
            while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
            // The canvas id goes in through SavedStateHandle under "canvasId", the key the view
            // model reads.
            val collab = CollabViewModel(client, SavedStateHandle(mapOf("canvasId" to creation.canvasId!!)))
            collab.loadCollab()
            collab.createInvite()
            // Signing out before the screen shows is what makes the invitee a signed-out one; the
            // token is still read from the view model afterwards.
            client.authLogout()
            collab.getInvite()!!.token!!
        }
        val model = show("me")
        compose.runOnIdle { nav.navigate("invite/$token") }
        compose.waitForIdle()
        compose.onNode(hasText(context.getString(R.string.invite_title))).assertExists()
        compose.onNode(hasTestTag("invite.login")).performClick()
        compose.waitForIdle()
        assertEquals("login", route())
        // The redirect to login does not drop the invite: the model holds it as its pending
        // result.
        assertEquals(Invitation(token), model.pendingResult.value)
    }

    @Test
    fun aSignedOutVisitorOfAPublicLinkSeesTheTripAndIsSentToSignInToSaveIt() {
        val client = standInClient(context)
        val token = runBlocking {
            client.authLoginEmail("lin@example.com", "482913", null, null)
            val started = client.tripCreateStart("杭州 2天 西湖 灵隐寺", null)
            var creation = started
            while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
            // The share's token is what the public link carries.
            val share = client.shareCreate(creation.canvasId!!).token
            client.authLogout()
            share
        }
        val model = show("me")
        // autocollect=true, yet signed out nothing is saved until the save button is used.
        compose.runOnIdle { nav.navigate("public/$token?autocollect=true") }
        // The save button appears only once the shared trip has loaded, so this waits for the
        // load, up to 5 s.
        compose.waitUntil(5_000) { compose.onAllNodes(hasTestTag("public.save")).fetchSemanticsNodes().isNotEmpty() }
        // The day label with 2 shows that the shared trip's days were rendered.
        compose.onNode(hasText(context.getString(R.string.label_day, 2))).assertExists()
        // Signed out, autocollect saves nothing by itself: the save asks for sign-in first.
        assertEquals("public/{token}?autocollect={autocollect}", route())
        compose.onNode(hasTestTag("public.save")).performClick()
        compose.waitForIdle()
        assertEquals("login", route())
        // The share token survives the redirect as the model's pending result.
        assertEquals(PublicShare(token), model.pendingResult.value)
    }
}
