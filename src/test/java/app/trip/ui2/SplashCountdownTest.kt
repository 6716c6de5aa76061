package app.trip.ui2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import app.canvas.TripsApp
import com.ixtanor.ui.MainActivity
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The cold start's poster, from MainActivity: its countdown ends it when nothing else does. */
@RunWith(RobolectricTestRunner::class)
class SplashCountdownTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app by lazy { TripsApp(compose) }

    private fun passSeconds(seconds: Int) = repeat(seconds * 10) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        compose.mainClock.advanceTimeBy(100)
    }

    @Test
    fun thePosterCountsDownThreeSecondsFromItsFirstFrameAndEnds() {
        // The launch animation's end is never reported, so only the countdown can end the poster
        // (over the consent card, which Robolectric's canvas can draw, unlike vector icons).
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForIdle()
            assertTrue(app.shown("splash.cover"))
            // Robolectric draws no frames of its own: the window's first frame is drawn here.
            scenario.onActivity { it.window.decorView.draw(Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888))) }
            passSeconds(2)
            assertTrue(app.shown("splash.cover"))
            passSeconds(2)
            app.waitFor { !app.shown("splash.cover") }
        }
    }
}
