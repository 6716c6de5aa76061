package app.account

import android.app.Application
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.trip.ui2.standInClient
import com.ixtanor.TravelAgentApp
import com.ixtanor.core.shared.XpAuthPurpose
import com.ixtanor.core.shared.XpWechatProof
import com.ixtanor.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric

/** Drives the app from MainActivity as a user does, over the native-core stand-in (stubs/). */
internal class Shell(private val compose: ComposeTestRule) {
    val app: Application = ApplicationProvider.getApplicationContext()

    init {
        newProcess()
        // Android starts the manifest's InitializationProvider with the process; Robolectric does not.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.ralvavel.xpzj.androidx-startup")
    }

    /** What a new process starts from: no launch yet, no consent noted in memory. */
    fun newProcess() {
        TravelAgentApp.defaultModule.firstLaunch.set(false)
        TravelAgentApp.defaultModule.isFirstLaunch = false
    }

    fun launch(intent: Intent? = null): ActivityScenario<MainActivity> {
        val scenario = if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch<MainActivity>(intent)
        // Android reveals the content when the launch animation ends; Robolectric plays none.
        scenario.onActivity { it.onEnterAnimationComplete() }
        compose.waitForIdle()
        return scenario
    }

    fun shown(matcher: SemanticsMatcher): Boolean = compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()

    /** Waits for [matcher]; on a timeout the screen's semantics trees go to the test's output. */
    fun await(matcher: SemanticsMatcher) {
        try {
            compose.waitUntil(10_000) { shown(matcher) }
        } catch (e: ComposeTimeoutException) {
            println(compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE))
            throw e
        }
    }

    fun awaitText(text: String) = await(hasText(text, substring = true))

    /** Runs a node's click action: Robolectric injects no touches into dialog and sheet windows. */
    fun click(matcher: SemanticsMatcher) {
        await(matcher)
        compose.onNode(matcher).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    fun click(tag: String) = click(hasTestTag(tag))

    /** Scrolls the me tab's list to the row with [text] and taps it. */
    fun clickRow(text: String) {
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text))
        click(hasText(text))
    }

    /** Past the privacy gate onto the me tab. */
    fun openMe() {
        click("privacy.accept")
        click("tab.me")
    }

    fun signInByEmail(email: String) {
        runBlocking { standInClient(app).authLoginEmail(email, "482913", null, null) }
    }

    /** A WeChat account with no e-mail, signed in through the core as a finished WeChat login leaves it. */
    fun signInByWechat() {
        runBlocking {
            val client = standInClient(app)
            val challenge = client.requestWechatChallenge(XpAuthPurpose.LOGIN)
            client.authLoginWechat(XpWechatProof("r1", challenge.challengeId!!, "wx-code-4711", challenge.state!!))
        }
    }
}
