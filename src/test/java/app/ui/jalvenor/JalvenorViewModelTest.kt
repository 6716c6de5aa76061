/*
 * Checks JalvenorViewModel.loadPublicShare against the token in its SavedStateHandle. A token from
 * shareCreate for a freshly created trip loads to READY with that canvas and two days. An unknown
 * token ends FAILED with no canvas.
 */
package app.ui.jalvenor

import androidx.lifecycle.SavedStateHandle
import app.trip.ui2.standInClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The public/{token} route's view model against the native-core stand-in. */
@RunWith(RobolectricTestRunner::class)
class JalvenorViewModelTest {
    /**
     * Each test instance builds its own client; only the first test signs in on it.
     */
    private val client = standInClient(RuntimeEnvironment.getApplication())

    @Test
    fun aSharedTripLoadsByItsToken() = runBlocking {
        client.authLoginEmail("lin@example.com", "482913", null, null)
        val started = client.tripCreateStart("杭州 2天 西湖 灵隐寺", null)
        var creation = started
        // Polls with no delay or cap until state equals 4, then reads canvasId with !!.
        while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
        val canvasId = creation.canvasId!!
        val token = client.shareCreate(canvasId).token

        // The token goes in under "token", the key the view model reads from its SavedStateHandle.
        val model = JalvenorViewModel(client, SavedStateHandle(mapOf("token" to token)))
        model.loadPublicShare()

        assertEquals(ReadinessState.READY, model.loadStatus.value)
        assertEquals(canvasId, model.canvas?.canvasId)
        assertEquals(2, model.canvas?.days?.size)
    }

    @Test
    fun anUnknownTokenFailsTheLoad() = runBlocking {
        val model = JalvenorViewModel(client, SavedStateHandle(mapOf("token" to "no-such-share")))
        model.loadPublicShare()

        assertEquals(ReadinessState.FAILED, model.loadStatus.value)
        assertNull(model.canvas)
    }
}
