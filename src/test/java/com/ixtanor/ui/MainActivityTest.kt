package com.ixtanor.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.performClick
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val tab = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)

    @Before
    fun startProcess() {
        // Android starts the manifest's InitializationProvider with the process; Robolectric does not.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.ralvavel.xpzj.androidx-startup")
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

    private fun consentShown() = compose.onAllNodesWithTag("privacy.accept").fetchSemanticsNodes().isNotEmpty()

    @Test
    fun consentGateLeadsToTheTripsShellAndIsRemembered() {
        // Declining keeps the gate: the app closes and the next launch asks again.
        launch().use { scenario ->
            assertTrue(consentShown())
            compose.onNode(hasTestTag("privacy.decline")).performClick()
            compose.waitForIdle()
            scenario.onActivity { assertTrue(it.isFinishing) }
        }
        launch().use {
            assertTrue(consentShown())
            compose.onNode(hasTestTag("privacy.accept")).performClick()
            compose.waitForIdle()
            // The shell: the bottom bar with its three tabs, each showing its screen when tapped.
            val tabs = compose.onAllNodes(tab)
            assertEquals(3, tabs.fetchSemanticsNodes().size)
            for (i in 0 until 3) {
                tabs[i].performClick()
                compose.waitForIdle()
                tabs[i].assertIsSelected()
            }
        }
        // A second launch remembers the consent.
        launch().use {
            assertTrue(!consentShown())
            assertEquals(3, compose.onAllNodes(tab).fetchSemanticsNodes().size)
        }
    }

    @Test
    fun viewIntentLinkBecomesThePendingLink() {
        val link = "https://www.service.example/s/7fK2pQ"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            .setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        launch(intent).use { scenario ->
            scenario.onActivity { assertEquals(link, it.pendingLink.value) }
        }
    }
}
