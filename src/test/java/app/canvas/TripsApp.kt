package app.canvas

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.printToString
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.trip.ui2.standInClient
import com.ixtanor.TravelAgentApp
import com.ixtanor.core.shared.NativeCoreClient
import com.ixtanor.core.shared.XpTripCreateSource
import com.ixtanor.ui.MainActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app the way Android does, past its consent, for the trips tests: MainActivity over the
 * native-core stand-in, whose state the tests prepare through the same core client the app builds.
 */
internal class TripsApp(private val compose: ComposeTestRule) {
    val context: Context = ApplicationProvider.getApplicationContext()
    val client: NativeCoreClient = standInClient(context)

    init {
        newProcess()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.ralvavel.xpzj.androidx-startup")
    }

    /** What a new process starts from: no launch yet. */
    fun newProcess() {
        TravelAgentApp.defaultModule.firstLaunch.set(false)
        TravelAgentApp.defaultModule.isFirstLaunch = false
    }

    /** Consent given (unless not [consented]: the privacy gate shows) and signed in by e-mail, as a user who has used the app before. */
    fun signedIn(email: String = "lin@example.com", consented: Boolean = true) = runBlocking {
        if (consented) client.setFlagPersisted("app_privacy.accepted.V2.0.1-APP", 1L)
        client.authLoginEmail(email, "482913", null, null)
    }

    /** A trip the core built for [request] (planned from [source]), as the create screen would have it built. */
    fun trip(request: String, source: XpTripCreateSource? = null): String = runBlocking {
        val started = client.tripCreateStart(request, source)
        var creation = started
        while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
        creation.canvasId!!
    }

    fun launch(): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // Android reveals the content when the launch animation ends; Robolectric plays none.
        scenario.onActivity { it.onEnterAnimationComplete() }
        compose.waitForIdle()
        return scenario
    }

    /** Launched, past the privacy gate, the trip [canvasId] opened from the trips tab. */
    fun openTrip(canvasId: String) = launch().also {
        click("privacy.accept")
        click("tab.trips")
        click("trips.item.$canvasId")
    }

    /** Waits until a road book's day list holds [tag], scrolled into view. */
    fun inList(tag: String) = compose.waitUntil(10_000) {
        runCatching { compose.onNode(hasTestTag("rb.segments")).performScrollToNode(hasTestTag(tag)); compose.onNode(hasTestTag(tag)).performScrollTo() }.isSuccess
    }

    fun clickInList(tag: String) {
        inList(tag)
        click(tag)
    }

    fun shown(tag: String) = compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty()

    fun shownText(text: String) = compose.onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().isNotEmpty()

    fun await(tag: String) = waitFor { shown(tag) }

    fun waitFor(condition: () -> Boolean) = try {
        compose.waitUntil(10_000, condition)
    } catch (e: androidx.compose.ui.test.ComposeTimeoutException) {
        println(compose.onRoot(useUnmergedTree = true).printToString())
        throw e
    }

    fun click(tag: String) {
        await(tag)
        compose.onNode(hasTestTag(tag)).performClick()
    }

    /** The trips tab, with its list loaded. */
    fun tripsTab() {
        click("tab.trips")
        compose.waitUntil(10_000) { shown("trips.list") && !shown("trips.loading") }
    }

    // A creation is polled every 1.8 s: the looper's clock and then a frame move on until it holds.
    // The clock is moved by hand meanwhile, so the progress ring's endless animation does not keep
    // the test waiting for idle.
    fun settleUntil(condition: () -> Boolean) {
        compose.mainClock.autoAdvance = false
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            compose.mainClock.advanceTimeByFrame()
            Thread.sleep(20)
        }
        if (!condition()) println(compose.onRoot(useUnmergedTree = true).printToString())
        compose.mainClock.autoAdvance = true
    }
}
