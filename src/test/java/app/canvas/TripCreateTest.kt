package app.canvas

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** AI trip creation by text and by voice, from MainActivity on the native-core stand-in. */
@RunWith(RobolectricTestRunner::class)
class TripCreateTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app by lazy { TripsApp(compose) }

    private fun listedTrips() = runBlocking { app.client.canvasList() }.items.map { it.id }

    @Test
    fun aTypedRequestCreatesATripThatOpensShowsInTheListAndCreateStartsAfresh() {
        // A clean start: the consent is given and the user signs in by e-mail in the app.
        app.launch().use { scenario ->
            app.click("privacy.accept")
            app.click("tab.trips")
            app.click("trips.login")
            app.click("login.email")
            compose.onNode(hasTestTag("login.email")).performTextInput("ada@example.org")
            compose.onNode(hasTestTag("login.password")).performTextInput("pass123")
            app.click("login.email.submit")
            app.click("trips.create")
            app.await("trip.create.text")
            compose.onNode(hasTestTag("trip.create.text")).performTextInput("杭州 3天 西湖 灵隐寺")
            app.click("trip.create.generate")
            // The created trip opens.
            app.settleUntil { app.shownText("第 1 天") }
            val created = listedTrips().single()
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            app.await("trips.item.$created")
            // Creating again shows the form, not the trip made before.
            app.click("trips.create")
            app.await("trip.create.generate")
            assertTrue(!app.shownText("第 1 天"))
        }
    }

    @Test
    fun aVoiceRequestAsksForTheMicrophoneRecordsAndCreatesATrip() {
        app.signedIn()
        app.launch().use { scenario ->
            app.tripsTab()
            app.click("trips.create")
            app.click("trip.create.voice")
            // The microphone is asked for; once granted the recording starts.
            app.waitFor { app.shown("trip.create.voice.error") }
            scenario.onActivity { activity ->
                val request = shadowOf(activity).lastRequestedPermission
                assertTrue(Manifest.permission.RECORD_AUDIO in request.requestedPermissions)
                shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            }
            // The system's dialog paused the screen; it resumes with the answer.
            scenario.moveToState(Lifecycle.State.STARTED)
            scenario.moveToState(Lifecycle.State.RESUMED)
            app.waitFor { app.shownText("停止 00:00") }
            // Three seconds of speech (the device's clock), shown by the recording's timer.
            repeat(3) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                compose.mainClock.advanceTimeBy(1_000)
            }
            assertTrue(app.shownText("停止 00:03"))
            app.click("trip.create.voice")
            // The core's voice op answers from the recording: its length, the three seconds and the few
            // frames the device's clock moved on while the screen waited for the stop.
            app.waitFor { compose.onAllNodes(hasTestTag("trip.create.text") and hasText("语音 ", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            val heard = compose.onNode(hasTestTag("trip.create.text")).fetchSemanticsNode().config[SemanticsProperties.EditableText].text
            assertTrue(heard, Regex("语音 (\\d+\\.\\d) 秒").find(heard)!!.groupValues[1].toDouble() in 3.0..<60.0)
            // Generate takes the request once the recorder is idle again.
            app.waitFor { compose.onAllNodes(hasTestTag("trip.create.generate") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            app.click("trip.create.generate")
            app.settleUntil { listedTrips().isNotEmpty() && app.shownText("第 1 天") }
            assertEquals(1, listedTrips().size)
        }
    }

    @Test
    fun aRecordingStopsByItselfAtItsLimit() {
        app.signedIn()
        shadowOf(app.context as android.app.Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        app.launch().use {
            app.tripsTab()
            app.click("trips.create")
            app.click("trip.create.voice")
            app.waitFor { app.shownText("停止 00:00") }
            // The device reports its 60 s limit; the recording stops and is transcribed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
            app.waitFor { compose.onAllNodes(hasTestTag("trip.create.text") and hasText("语音 60.0 秒", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            // The button is back to starting a recording.
            app.waitFor { app.shownText("语音输入") }
        }
    }

    @Test
    fun aRunningCreationShowsItsStepsAndCanBeCancelled() {
        app.signedIn()
        app.launch().use {
            app.tripsTab()
            app.click("trips.create")
            app.await("trip.create.text")
            compose.onNode(hasTestTag("trip.create.text")).performTextInput("杭州 3天 西湖")
            // The creation is looked at frame by frame: left to itself it would finish.
            compose.mainClock.autoAdvance = false
            compose.onNode(hasTestTag("trip.create.generate")).performClick()
            compose.mainClock.advanceTimeByFrame()
            assertTrue(app.shown("trip.create.waiting"))
            // Four steps: the one the core is at runs, those before it are done.
            (0..3).forEach { assertTrue(app.shown("trip.create.step.$it")) }
            compose.onNode(hasTestTag("trip.create.step.0")).assert(SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, "已完成"))
            compose.onNode(hasTestTag("trip.create.step.1")).assert(SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, "进行中"))
            // The next poll moves the core a step on, and the steps follow it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_800))
            compose.mainClock.advanceTimeByFrame()
            compose.onNode(hasTestTag("trip.create.step.1")).assert(SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, "已完成"))
            compose.onNode(hasTestTag("trip.create.step.2")).assert(SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, "进行中"))
            compose.onNode(hasTestTag("trip.create.cancel")).performClick()
            compose.mainClock.advanceTimeByFrame()
            compose.mainClock.autoAdvance = true
            app.await("trip.create.generate")
            // The cancelled task makes no trip, however long it is waited for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            compose.waitForIdle()
            assertTrue(listedTrips().isEmpty())
        }
    }
}
