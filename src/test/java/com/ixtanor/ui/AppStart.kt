package com.ixtanor.ui

import androidx.compose.ui.test.hasTestTag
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
 * With -Dstart.accept=true the privacy consent is accepted first, and the shell is printed.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // Android starts the manifest's InitializationProvider with the process; Robolectric does not.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.ralvavel.xpzj.androidx-startup")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // Android reveals the content when the launch animation ends; Robolectric plays no
            // animation, so this is done here.
            scenario.onActivity { it.onEnterAnimationComplete() }
            compose.waitForIdle()
            println("== MainActivity")
            compose.screenLines().forEach(::println)
            if (System.getProperty("start.accept") == "true") {
                compose.onNode(hasTestTag("privacy.accept")).performClick()
                compose.waitForIdle()
                println("== after accepting the privacy consent")
                compose.screenLines().forEach(::println)
            }
        }
    }
}
