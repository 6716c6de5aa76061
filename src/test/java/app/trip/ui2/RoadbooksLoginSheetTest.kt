/*
 * Drives the login sheet through a real MainActivity launched with ActivityScenario, starting the
 * androidx startup provider first so its initializers run as in a process. Each test takes a guest
 * past the privacy consent to the roadbooks screen, offers a share on the activity's PlanViewModel
 * and waits for the sheet's email field. It then cancels, signs in, or submits input that fails.
 * Finally it checks whether the pending share survived and whether the model reached the trips
 * state. All waits poll for tagged semantics nodes with a 10 s limit.
 */
package app.trip.ui2

import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import com.ixtanor.TravelAgentApp
import com.ixtanor.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The login sheet the trips shell lays over the roadbooks route while a share waits for a guest. */
@RunWith(RobolectricTestRunner::class)
class RoadbooksLoginSheetTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun startProcess() {
        // defaultModule is reached through the class, so its flags persist across tests in the JVM
        // and are set before each one; here both are false, unlike the route tests that set
        // firstLaunch true.
        TravelAgentApp.defaultModule.firstLaunch.set(false)
        TravelAgentApp.defaultModule.isFirstLaunch = false
        // Registers InitializationProvider under the given authority, so its initializers run
        // before any activity starts.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.ralvavel.xpzj.androidx-startup")
    }

    /**
     * True when at least one node carries the tag; unlike onNode, this never throws when none
     * does.
     */
    private fun shown(tag: String) = compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty()

    private fun click(tag: String) {
        // Waiting first matters because performClick on a missing node fails the test at once.
        compose.waitUntil(10_000) { shown(tag) }
        compose.onNode(hasTestTag(tag)).performClick()
    }

    /** Past the consent gate a guest's shell is on roadbooks; the share is offered there. */
    private fun guestOnRoadbooksWithAShare(scenario: ActivityScenario<MainActivity>): PlanViewModel {
        // Reports the enter animation's end by hand, since Robolectric does not report it; the
        // consent card is clicked next.
        scenario.onActivity { it.onEnterAnimationComplete() }
        click("privacy.accept")
        compose.waitUntil(10_000) { shown("roadbooks.screen") }
        lateinit var viewModel: PlanViewModel
        scenario.onActivity {
            viewModel = ViewModelProvider(it)[PlanViewModel::class.java]
            // Offered in a snapshot of its own, whose apply tells the shell's composition at once.
            Snapshot.withMutableSnapshot { assertTrue(viewModel.offerShare("personal", "i1", "n1")) }
        }
        // The sheet opens in reaction to the offered share; its email field marks it as shown.
        compose.waitUntil(10_000) { shown("login.email") }
        return viewModel
    }

    @Test
    fun cancellingTheSheetDropsTheShare() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val viewModel = guestOnRoadbooksWithAShare(scenario)
            click("login.cancel")
            // Waiting for the field to vanish confirms the sheet closed before the model is
            // checked.
            compose.waitUntil(10_000) { !shown("login.email") }
            // Cancelling clears the pending share and leaves the session a guest one.
            assertNull(viewModel.getPendingShare())
            assertFalse(viewModel.isTrips())
        }
    }

    @Test
    fun signingInInTheSheetLoadsTheSessionAndKeepsTheShare() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val viewModel = guestOnRoadbooksWithAShare(scenario)
            // Captured before signing in, to compare with the share afterwards.
            val share = viewModel.getPendingShare()
            compose.onNode(hasTestTag("login.email")).performTextInput("ada@example.org")
            compose.onNode(hasTestTag("login.password")).performTextInput("pass123")
            click("login.email.submit")
            compose.waitUntil(10_000) { !shown("login.email") }
            assertTrue(viewModel.isTrips())
            // The session the model now holds is a signed-in one.
            assertEquals(true, viewModel.getSession()?.signedIn)
            // A guest signing in carries the pending share over to the new account.
            assertEquals(share, viewModel.getPendingShare())
        }
    }

    @Test
    fun aFailedSignInInTheSheetIsShownAsANoticeThatOkCloses() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val viewModel = guestOnRoadbooksWithAShare(scenario)
            // This input leads to a failed sign-in, which is reported as a notice dialog.
            compose.onNode(hasTestTag("login.email")).performTextInput("ada")
            compose.onNode(hasTestTag("login.password")).performTextInput("pass123")
            click("login.email.submit")
            // OK dismisses the notice; the wait below confirms the dialog is gone.
            click("notice.ok")
            compose.waitUntil(10_000) { !shown("notice.dialog") }
            // The sheet stays for another try, with its share.
            assertTrue(shown("login.email"))
            // The failure left the model outside the trips state.
            assertFalse(viewModel.isTrips())
        }
    }
}
