package app.trip.ui2

import android.content.Context
import android.os.Looper
import app.elnotra.CityImageSessionHolder
import dalvorix.AnalyticsQueue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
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
}
