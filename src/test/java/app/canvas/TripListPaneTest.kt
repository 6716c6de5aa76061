/*
 * Exercises TripListPane and CanvasListViewModel directly, without MainActivity. One test renders
 * the pane in a bare ComponentActivity over a client that holds one finished trip, then taps that
 * trip's row. The other test drives openItem and closePane to check which pane survives. The same
 * view model backs both the pane and the IdSelectionHandler, so a tap's selection shows up in
 * selectedCanvasId.
 */
package app.canvas

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import app.elnotra.CityImageSessionHolder
import app.trip.ui2.IdSelectionHandler
import app.trip.ui2.standInClient
import com.ixtanor.core.shared.XpCanvasListItem
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The trips tab's list pane against the native-core stand-in (stubs/ShadowNativeCore). */
@RunWith(RobolectricTestRunner::class)
class TripListPaneTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun aCreatedTripShowsAsARowAndTappingItSelectsIt() {
        val client = standInClient(context)
        val canvasId = runBlocking {
            client.authLoginEmail("lin@example.com", "482913", null, null)
            val started = client.tripCreateStart("杭州 2天 西湖", null)
            var creation = started
            // Loops on tripCreatePoll until the state reads 4, then yields the canvasId that the
            // row's test tag is built from.
            while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
            creation.canvasId
        }
        val trips = CanvasListViewModel(client, CityImageSessionHolder())
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            TripListPane(true, IdSelectionHandler(trips, 0), { Unit }, trips, onOpen = { Unit })
        }
        compose.waitForIdle()

        compose.onNodeWithTag("trips.item.$canvasId").performClick()
        assertEquals(canvasId, trips.selectedCanvasId)
    }

    @Test
    fun closingAPaneThatWasReplacedKeepsTheNewerOne() {
        val trips = CanvasListViewModel(standInClient(context), CityImageSessionHolder())
        trips.openItem(XpCanvasListItem().apply { id = "c1" })
        val first = trips.pane
        trips.openItem(XpCanvasListItem().apply { id = "c2" })
        val second = trips.pane

        // Closing the first pane after the second has replaced it must leave pane untouched; only
        // closing the current pane clears it to null.
        trips.closePane(first)
        assertSame(second, trips.pane)
        trips.closePane(second)
        assertNull(trips.pane)
    }
}
