/*
 * Drives invite flows end to end under Robolectric. One account creates a trip and, through
 * CollabViewModel, an invite token; the test then signs out and signs in a second account on the
 * same client, which previews or joins through InviteViewModel using that token. Each test builds
 * its own NativeCoreClient with client() and its own trip with trip(). On the owner side,
 * loadCollab runs before createInvite and getInvite. The account switch happens before
 * InviteViewModel is built, so the invite is used by a different account than the one that created
 * it.
 */
package app.collab

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import app.invite.InviteJoinState
import app.ui.jalvenor.InviteViewModel
import app.ui.jalvenor.PreviewState
import app.ui.jalvenor.TextOrResource
import com.ixtanor.core.shared.AndroidPlatformBridge
import com.ixtanor.core.shared.CoreAnalyticsMetadata
import com.ixtanor.core.shared.CoreConfig
import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.CoreHandle
import com.ixtanor.core.shared.JniHttpReporter
import com.ixtanor.core.shared.JniSecureReporter
import com.ixtanor.core.shared.JoinMode
import com.ixtanor.core.shared.NativeCoreClient
import com.ixtanor.core.shared.NetworkMonitor
import com.ixtanor.core.shared.OkHttpTransport
import com.ixtanor.core.shared.SecureSessionStore
import com.ixtanor.core.shared.XpCollabAction
import java.io.File
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Invites through CollabViewModel and InviteViewModel against the native-core stand-in (stubs/ShadowNativeCore). */
@RunWith(RobolectricTestRunner::class)
class InviteTest {
    /**
     * The Robolectric application; its filesDir holds the core's data directory built in client().
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * The CoreHandle is made first and given to both reporters. Its ptr is set from the client's
     * core only after NativeCoreClient is constructed, so the reporters holding the handle see the
     * core pointer only once construction has finished.
     */
    private fun client(): NativeCoreClient {
        val coreHandle = CoreHandle()
        val transport = OkHttpTransport(JniHttpReporter(coreHandle))
        val sessionStore = SecureSessionStore(context, JniSecureReporter(coreHandle), "xingpu_session")
        return NativeCoreClient(
            config = CoreConfig(
                environmentId = "prod",
                apiOrigin = "https://www.service.example",
                shareOrigin = "https://www.service.example",
                accountWebOrigin = "https://www.service.example",
                dataDir = File(context.filesDir, "xingpu").also { it.mkdirs() }.absolutePath,
                allowInsecureHttp = false,
                analyticsMetadata = CoreAnalyticsMetadata(appVersion = "1.0.8", locale = "zh"),
            ),
            bridge = AndroidPlatformBridge(transport, sessionStore),
            networkMonitor = NetworkMonitor(context),
        ).also { coreHandle.ptr.set(it.core) }
    }

    /**
     * Signs in as the owning account, starts creation from the free-text request, then polls with
     * the start's taskId until the state equals 4. The canvasId of that last result is returned,
     * and !! fails the test if it is null. The first check is on the start result itself, so no
     * poll happens if it already has state 4.
     */
    private suspend fun trip(client: NativeCoreClient, request: String): String {
        // tripCreateStart runs under this session, so the trip belongs to this account.
        client.authLoginEmail("lin@example.com", "482913", null, null)
        val started = client.tripCreateStart(request, null)
        var creation = started
        while (creation.state != 4) creation = client.tripCreatePoll(started.taskId)
        return creation.canvasId!!
    }

    @Test
    fun createdInviteIsPreviewedAndJoinedByAnotherUser() = runBlocking {
        val client = client()
        val canvasId = trip(client, "厦门 2天 鼓浪屿")
        val collab = CollabViewModel(client, SavedStateHandle(mapOf("canvasId" to canvasId)))
        collab.loadCollab()
        collab.createInvite()
        // Both !! fail the test if createInvite left no invite or the invite has no token.
        val token = collab.getInvite()!!.token!!

        // Same client, new session: only the token string carries over to the second account.
        client.authLogout()
        client.authLoginEmail("mei@example.com", "482913", null, null)
        val invite = InviteViewModel(client, SavedStateHandle(mapOf("token" to token)))
        invite.loadPreview()
        assertEquals(PreviewState.READY, invite.previewState.value)
        assertEquals(canvasId, invite.preview.value!!.canvasId)

        invite.join()
        assertEquals(InviteJoinState.PENDING, invite.joinState.value)
        // A pending join leaves no message for the UI.
        assertNull(invite.message.value)
    }

    @Test
    fun unknownInviteFailsToLoadWithTheCoreMessage() = runBlocking {
        val client = client()
        client.authLoginEmail("mei@example.com", "482913", null, null)
        val invite = InviteViewModel(client, SavedStateHandle(mapOf("token" to "no-such-invite")))

        invite.loadPreview()

        assertEquals(PreviewState.FAILED, invite.previewState.value)
        // The expected value pairs the resource id with the exact core text, so changing either
        // the resource or the core's message breaks this assertion.
        assertEquals(TextOrResource(R.string.invite_preview_failed, "邀请不存在"), invite.message.value)
    }

    @Test
    fun openLinkJoinsAtOnceAndGivesTheTrip() = runBlocking {
        val client = client()
        val canvasId = trip(client, "西安 1天 兵马俑")
        val collab = CollabViewModel(client, SavedStateHandle(mapOf("canvasId" to canvasId)))
        collab.loadCollab()
        // The mode change goes through the owner's view model and must precede createInvite for
        // the invite to be tested in OPEN mode.
        collab.launchAction(XpCollabAction.setJoinMode(JoinMode.OPEN))
        collab.createInvite()
        val token = collab.getInvite()!!.token!!

        client.authLogout()
        client.authLoginEmail("mei@example.com", "482913", null, null)
        val invite = InviteViewModel(client, SavedStateHandle(mapOf("token" to token)))
        invite.join()

        assertEquals(InviteJoinState.JOINED, invite.joinState.value)
        assertEquals(canvasId, invite.canvasId.value)
    }

    @Test
    fun rejectedJoinRequestIsGoneAndASecondRejectFails() = runBlocking {
        val client = client()
        val canvasId = trip(client, "青岛 1天 栈桥")
        val owner = CollabViewModel(client, SavedStateHandle(mapOf("canvasId" to canvasId)))
        owner.loadCollab()
        owner.createInvite()
        val token = owner.getInvite()!!.token!!
        client.authLogout()
        client.authLoginEmail("mei@example.com", "482913", null, null)
        // This join is made only to create a pending request; the view model is not kept.
        InviteViewModel(client, SavedStateHandle(mapOf("token" to token))).join()
        client.authLogout()
        client.authLoginEmail("lin@example.com", "482913", null, null)
        // A fresh view model, loaded after the owner signs back in, reads the request. single()
        // fails if there is not exactly one.
        val request = CollabViewModel(client, SavedStateHandle(mapOf("canvasId" to canvasId)))
            .also { it.loadCollab() }.getCollab()!!.joinRequests.single()

        // coroutineScope returns only after every child coroutine started in it completes, so the
        // assertion runs after the rejection has finished.
        coroutineScope { rejectJoinRequestJob(owner, request) }
        assertNull(owner.getErrorState())
        coroutineScope { rejectJoinRequestJob(owner, request) }

        // The error pairs R.string.collab_error with the core's message, and the in-progress flag
        // is cleared even though the action failed.
        assertEquals(CollabUiError(R.string.collab_error, "申请不存在或已处理"), owner.getErrorState())
        assertFalse(owner.isActionInProgress())
        // A newly loaded view model confirms that the core no longer lists the request, not just
        // the owner's in-memory state.
        val reloaded = CollabViewModel(client, SavedStateHandle(mapOf("canvasId" to canvasId))).also { it.loadCollab() }
        assertTrue(reloaded.getCollab()!!.joinRequests.isEmpty())
    }
}
