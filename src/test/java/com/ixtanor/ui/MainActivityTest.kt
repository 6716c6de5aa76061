package com.ixtanor.ui

import android.content.Context
import android.content.Intent
import cn.ralvavel.xpzj.R
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.trip.ui2.PlanViewModel
import com.ixtanor.TravelAgentApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun startProcess() {
        newProcess()
        // Android starts the manifest's InitializationProvider with the process; Robolectric does not.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.ralvavel.xpzj.androidx-startup")
    }

    /** What a new process starts from: no launch yet, no consent noted in memory. */
    private fun newProcess() {
        TravelAgentApp.defaultModule.firstLaunch.set(false)
        TravelAgentApp.defaultModule.isFirstLaunch = false
    }

    private fun launch(intent: Intent? = null): ActivityScenario<MainActivity> {
        val scenario = if (intent == null) {
            ActivityScenario.launch(MainActivity::class.java)
        } else {
            ActivityScenario.launch(intent)
        }
        // Android reveals the content when the launch animation ends; Robolectric plays none.
        scenario.onActivity { it.onEnterAnimationComplete() }
        compose.waitForIdle()
        return scenario
    }

    /** The consent card, whether it is still checking the stored consent or asking. */
    private fun consentShown() = compose.onAllNodesWithText(
        ApplicationProvider.getApplicationContext<Context>().getString(R.string.privacy_consent_title),
    ).fetchSemanticsNodes().isNotEmpty()

    /** The buttons show once the stored consent has been read, which runs off the main thread. */
    private fun click(tag: String) {
        compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasTestTag(tag)).performClick()
    }

    /**
     * The stored consent is read, and an acceptance stored, off the main thread; past the gate the
     * session view model (PlanViewModel, through Hilt) runs for the shell.
     */
    private fun awaitPastTheGate(scenario: ActivityScenario<MainActivity>) {
        compose.waitUntil(10_000) { !consentShown() && sessionStarted(scenario) }
    }

    private fun sessionStarted(scenario: ActivityScenario<MainActivity>): Boolean {
        var started = false
        scenario.onActivity { activity ->
            started = activity.viewModelStore.keys().any { it.endsWith(PlanViewModel::class.java.name) }
        }
        return started
    }

    @Test
    fun consentGateIsPassedOnceAndRemembered() {
        // Declining keeps the gate: the app closes and the next launch asks again.
        launch().use { scenario ->
            assertTrue(consentShown())
            click("privacy.decline")
            compose.waitForIdle()
            scenario.onActivity { assertTrue(it.isFinishing) }
            assertTrue(!sessionStarted(scenario))
        }
        launch().use { scenario ->
            assertTrue(consentShown())
            assertTrue(!sessionStarted(scenario))
            click("privacy.accept")
            // Past the gate: the shell takes the screen.
            awaitPastTheGate(scenario)
        }
        // A second launch, in a new process, remembers the consent: the core has it stored.
        newProcess()
        launch().use { scenario ->
            awaitPastTheGate(scenario)
        }
    }

    @Test
    fun theNoticesTermsLinkOpensTheTermsOverTheGateAndBackClosesThem() {
        launch().use { scenario ->
            compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("privacy.accept")).fetchSemanticsNodes().isNotEmpty() }
            // The notice's terms link, clicked as its text reports it.
            compose.runOnIdle {
                val prefix = ApplicationProvider.getApplicationContext<Context>().getString(R.string.privacy_consent_prefix)
                val text = compose.onNode(hasText(prefix, substring = true)).fetchSemanticsNode()
                    .config[SemanticsProperties.Text].first()
                val link = text.getLinkAnnotations(0, text.length).first { it.item.let { it is LinkAnnotation.Clickable && it.tag == "terms" } }.item as LinkAnnotation.Clickable
                link.linkInteractionListener!!.onClick(link)
            }
            click("legal.back")
            compose.waitUntil(10_000) { consentShown() }
            assertTrue(compose.onAllNodes(hasTestTag("legal.back")).fetchSemanticsNodes().isEmpty())
            assertTrue(!sessionStarted(scenario))
        }
    }

    @Test
    fun aViewIntentsLinkBecomesThePendingLinkAndOnlyAnotherLinkReplacesIt() {
        val first = "https://www.service.example/s/7fK2pQ"
        val second = "https://www.service.example/i/Q3x9"
        val context = ApplicationProvider.getApplicationContext<Context>()
        val controller = Robolectric.buildActivity(
            MainActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse(first)).setClass(context, MainActivity::class.java),
        ).setup()
        // A launcher intent while running leaves the link waiting.
        controller.newIntent(Intent(Intent.ACTION_MAIN).setClass(context, MainActivity::class.java))
        assertEquals(first, controller.get().pendingLink.value)
        // A new link from outside replaces it.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(second)).setClass(context, MainActivity::class.java))
        assertEquals(second, controller.get().pendingLink.value)
        controller.pause().stop().destroy()
        // The state writes above post Compose's apply notifications to the main looper: run them
        // before the test ends, as a looper reset would drop them with Compose's dispatcher waiting.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pastTheGateTheShellsThreeTabsEachShowTheirScreen() {
        launch().use { scenario ->
            click("privacy.accept")
            awaitPastTheGate(scenario)
            // A guest's shell opens on roadbooks.
            compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("tab.roadbooks") and isSelected()).fetchSemanticsNodes().isNotEmpty() }
            click("tab.trips")
            compose.onNode(hasTestTag("tab.trips")).assertIsSelected()
            compose.onNode(hasTestTag("trips.list")).assertExists()
            click("tab.roadbooks")
            compose.onNode(hasTestTag("tab.roadbooks")).assertIsSelected()
            compose.onNode(hasTestTag("roadbooks.screen")).assertExists()
            click("tab.me")
            compose.onNode(hasTestTag("tab.me")).assertIsSelected()
            val context = ApplicationProvider.getApplicationContext<Context>()
            // The me screen's title is the tab's label too.
            assertTrue(compose.onAllNodesWithText(context.getString(2131624352)).fetchSemanticsNodes().size >= 2)
        }
    }

    @Test
    fun aGuestSignsInFromTheTripsTabAndComesBackToTheirTripList() {
        launch().use { scenario ->
            click("privacy.accept")
            awaitPastTheGate(scenario)
            click("tab.trips")
            click("trips.login")
            click("login.email")
            compose.onNode(hasTestTag("login.email")).performTextInput("ada@example.org")
            compose.onNode(hasTestTag("login.password")).performTextInput("pass123")
            click("login.email.submit")
            // Signed in, the trips tab offers the list and its create button instead of the login.
            compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("trips.create")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasTestTag("tab.trips")).assertIsSelected()
            compose.onNode(hasTestTag("trips.login")).assertDoesNotExist()
        }
    }

    @Test
    fun pastTheGateAPendingShareLinkIsResolvedConsumedAndOpensThePublicTrip() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.service.example/s/7fK2pQ")).setClass(context, MainActivity::class.java)
        launch(link).use { scenario ->
            click("privacy.accept")
            awaitPastTheGate(scenario)
            // The shell resolves the link through the core and hands it on: the pending link is consumed.
            compose.waitUntil(10_000) {
                var consumed = false
                scenario.onActivity { consumed = it.pendingLink.value == null }
                consumed
            }
            // The public route asks the core for the shared trip; an unknown token shows its error.
            compose.waitUntil(10_000) { compose.onAllNodesWithText(context.getString(R.string.canvas_error)).fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
