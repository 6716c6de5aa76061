/*
 * Checks that CanvasListViewModel, given a client where an account has signed in and one trip was
 * created to completion, loads exactly that trip into its visible items and calls its completion
 * callback once, after the main looper has drained.
 */
package app.canvas

import android.content.Context
import android.os.Looper
import app.elnotra.CityImageSessionHolder
import app.trip.ui2.standInClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The trips tab's list view model against the native-core stand-in (stubs/ShadowNativeCore). */
@RunWith(RobolectricTestRunner::class)
class CanvasListViewModelTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun aSignedInUsersTripsShowInTheList() = runBlocking {
        val client = standInClient(context)
        client.authLoginEmail("lin@example.com", "482913", null, null)
        val started = client.tripCreateStart("杭州 2天 西湖", null)
        var creation = started
        // The same task is polled until its state reads 4; the finished creation carries the
        // canvasId that the list is expected to hold as its only item.
        while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
        val vm = CanvasListViewModel(client, CityImageSessionHolder())
        var completed = 0
        vm.loadCanvas("", { completed++ })
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, completed)
        assertEquals(listOf(creation.canvasId), vm.visibleItems().map { it.id })
    }
}
