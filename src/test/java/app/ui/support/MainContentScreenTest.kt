/*
 * Renders MainContentScreen inside a Robolectric MainActivity, with an AccountViewModel built
 * directly over standInClient, and records each navigation callback as a route string in opened.
 * show() sets the content and waits for the first composition. click() scrolls to an entry, taps
 * it and waits for idle. Each test then checks both the nodes on screen and the exact order of the
 * recorded routes. The signed-in test signs in through the client before the view model is built,
 * so the profile load already finds a session.
 */
package app.ui.support

import android.content.Context
import com.ixtanor.ui.MainActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import app.R
import app.account.AccountViewModel
import app.account.LegalDocument
import app.trip.ui2.standInClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The "me" tab's content with its view model built as Hilt builds it, over the native-core stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainContentScreenTest {
    /**
     * An empty rule owns no activity: it finds whatever Compose content show() sets on the
     * activity it builds.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Routes in the order their callbacks ran; tests compare the whole list, so an extra or
     * repeated navigation fails the assertion.
     */
    private val opened = ArrayList<String>()

    private fun show(viewModel: AccountViewModel) {
        // setup() takes the activity through create, start and resume, so setContent replaces the
        // content of an already resumed activity.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.setContent {
            // The lambdas are positional and each only appends a route, so their order must match
            // MainContentScreen's parameters; a legal document becomes "legal/" plus its tag.
            MainContentScreen(
                viewModel.signedIn,
                { opened.add("login") },
                { opened.add("session") },
                { opened.add("feedback") },
                { doc -> opened.add("legal/" + doc.tag()) },
                { opened.add("account") },
                viewModel,
            )
        }
        // Node queries made before the first composition would find nothing.
        compose.waitForIdle()
    }

    private fun click(text: String) {
        // Entries can sit below the visible area, so the list is scrolled first; onNode expects
        // exactly one scrollable node.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text))
        compose.onNode(hasText(text)).performClick()
        compose.waitForIdle()
    }

    @Test
    fun aSignedOutUserSeesTheTitleAndTheEntriesThatOpenTheirRoutes() {
        // No sign-in has been made, so the screen starts signed out.
        val viewModel = AccountViewModel(standInClient(context))
        show(viewModel)

        compose.onNode(hasText(context.getString(R.string.me_tab))).assertExists()
        click(context.getString(R.string.me_sign_in))
        click(context.getString(R.string.feedback_title))
        click(context.getString(R.string.privacy_policy))
        compose.onNode(hasText(context.getString(R.string.theme_mode_title))).assertExists()
        // The account card appears only for a signed-in user.
        assertFalse(compose.onAllNodes(hasTestTag("me.accountCard")).fetchSemanticsNodes().isNotEmpty())
        // The exact order is checked: sign-in, feedback, then the privacy document.
        assertEquals(listOf("login", "feedback", "legal/" + LegalDocument.PRIVACY.tag()), opened)
    }

    @Test
    fun aSignedInUserOpensTheAccountFromTheCardAndSignsOut() {
        val client = standInClient(context)
        // Signing in before the view model exists lets its first profile load read the session.
        runBlocking { client.authLoginEmail("lin@example.com", "482913", "林", null) }
        val viewModel = AccountViewModel(client)
        show(viewModel)

        // The card shows once the profile load has read the session.
        compose.waitUntil(5_000) { compose.onAllNodes(hasTestTag("me.accountCard")).fetchSemanticsNodes().isNotEmpty() }
        // Tapping the card records only "account", with no other route.
        compose.onNode(hasTestTag("me.accountCard")).performClick()
        assertEquals(listOf("account"), opened)

        click(context.getString(R.string.me_logout))
        compose.onNode(hasText(context.getString(R.string.me_logout_message))).assertExists()
        // Robolectric injects no touches into a dialog window, so the button's click action is run.
        compose.onNode(hasText(context.getString(R.string.auth_logout_confirm_action)) and hasClickAction() and hasAnyAncestor(isDialog()))
            .performSemanticsAction(SemanticsActions.OnClick)
        // The sign-out clears the session and then runs the shell's session callback.
        compose.waitUntil(5_000) { opened.contains("session") }
        // signedIn is read straight off the view model once the session callback has run.
        assertFalse(viewModel.signedIn)
        // The sign-in entry comes back after sign-out.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(context.getString(R.string.me_sign_in))).fetchSemanticsNodes().isNotEmpty() }
    }
}
