package com.ixtanor.ui

import android.content.Context
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.test.core.app.ApplicationProvider
import cn.ralvavel.xpzj.R
import androidx.startup.InitializationProvider
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start command: `mvn -B test -Dtest=AppStart`. Robolectric builds TravelAgentApp from the
 * manifest and launches MainActivity; once the screen has settled it prints what it shows.
 * With -Dstart.accept=true the privacy consent is then accepted and what follows is printed too;
 * -Dstart.tabs=trips,roadbooks,me then taps those tabs of the shell and prints each.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // Android starts the manifest's InitializationProvider with the process; Robolectric does not.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.ralvavel.xpzj.androidx-startup")
        val title = ApplicationProvider.getApplicationContext<Context>().getString(R.string.privacy_consent_title)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // Android reveals the content when the launch animation ends; Robolectric plays no
            // animation, so this is done here.
            scenario.onActivity { it.onEnterAnimationComplete() }
            // The stored consent is read off the main thread: wait for the gate's buttons or what
            // follows it.
            compose.waitUntil(10_000) {
                compose.onAllNodes(hasTestTag("privacy.accept")).fetchSemanticsNodes().isNotEmpty() ||
                    compose.onAllNodes(hasText(title)).fetchSemanticsNodes().isEmpty()
            }
            println("== MainActivity")
            compose.screenLines().forEach(::println)
            if (System.getProperty("start.accept") == "true") {
                compose.onNode(hasTestTag("privacy.accept")).performClick()
                compose.waitUntil(10_000) { compose.onAllNodes(hasText(title)).fetchSemanticsNodes().isEmpty() }
                // The shell shows once the session view model has restored the session.
                compose.waitUntil(10_000) { compose.onAllNodes(hasTestTag("tab.me")).fetchSemanticsNodes().isNotEmpty() }
                println("== after accepting the privacy consent")
                compose.screenLines().forEach(::println)
                // -Dstart.tabs=trips,roadbooks,me taps those tabs in turn and prints each screen.
                System.getProperty("start.tabs")?.split(",")?.filter { it.isNotBlank() }?.forEach { tab ->
                    compose.onNode(hasTestTag("tab.$tab")).performClick()
                    compose.waitForIdle()
                    println("== after tapping the $tab tab")
                    compose.screenLines().forEach(::println)
                }
            }
        }
    }
}
