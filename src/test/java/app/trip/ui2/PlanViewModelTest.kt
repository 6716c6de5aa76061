package app.trip.ui2

import android.content.Context
import android.os.Looper
import app.elnotra.CityImageSessionHolder
import dalvorix.AnalyticsQueue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlinx.coroutines.runBlocking
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The trips shell's screen model against the native-core stand-in, built as the Hilt graph builds it. */
@RunWith(RobolectricTestRunner::class)
class PlanViewModelTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun aGuestIsReadyOnTheRoadbooksTabAfterTheRestore() {
        val model = PlanViewModel(standInClient(context), CityImageSessionHolder(), AnalyticsQueue)
        // TripsScreen shows only a spinner until the restore has run.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(model.loading.value)
        assertFalse(model.isTrips())
        assertEquals("roadbooks", model.mode.value)
        assertEquals("guest", model.getUserName())
    }

    @Test
    fun aSignInReachesTheModelOnTheNextSessionLoadAndTheGuestsShareIsCarriedOver() {
        val client = standInClient(context)
        val model = PlanViewModel(client, CityImageSessionHolder(), AnalyticsQueue)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(model.offerShare("personal", "intent-1", "nonce-1"))

        val session = runBlocking { client.authLoginEmail("lin@example.com", "482913", null, null) }
        model.loadCanvas()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(model.isTrips())
        assertEquals("${session.userId}:${session.generation}", model.getUserName())
        // A guest signing in with a pending share keeps it.
        assertEquals("intent-1", model.getPendingShare()?.intentId)
    }
}
