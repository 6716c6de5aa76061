package app.ui.jalvenor

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import app.trip.ui2.standInClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The invite/{token} route's view model against the native-core stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InviteViewModelTest {
    private val client = standInClient(RuntimeEnvironment.getApplication())

    @Test
    fun anInviteeSeesThePreviewAndWaitsForApproval() = runBlocking {
        client.authLoginEmail("lin@example.com", "482913", null, null)
        val started = client.tripCreateStart("杭州 2天 西湖 灵隐寺", null)
        var creation = started
        while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
        val token = client.inviteCreate(creation.canvasId!!).token
        client.authLogout()
        client.authLoginEmail("wu@example.com", "482913", null, null)

        val model = InviteViewModel(client, SavedStateHandle(mapOf("token" to token)))
        model.loadPreview()
        assertEquals(PreviewState.READY, model.previewState.value)
        assertEquals(2, model.preview.value?.dayCount)

        // The trip admits members on approval, so the join waits.
        model.join()
        assertEquals(JoinState.PENDING, model.joinState.value)
        assertNull(model.canvasId.value)
    }

    @Test
    fun anUnknownInviteFailsThePreview() = runBlocking {
        val model = InviteViewModel(client, SavedStateHandle(mapOf("token" to "no-such-invite")))
        model.loadPreview()

        assertEquals(PreviewState.FAILED, model.previewState.value)
        assertEquals(R.string.invite_preview_failed, model.message.value?.resId)
    }
}
