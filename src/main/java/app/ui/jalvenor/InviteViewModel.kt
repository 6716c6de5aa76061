/*
 * Holds the invite screen's Compose state for the token in the saved navigation arguments, filled
 * by three suspend loaders run from a caller's coroutine. loadPreview fetches the preview once,
 * guarded by a flag that resets on failure so a retry can run, and treats HTTP 410 as expired.
 * join moves joinState from IDLE through JOINING to JOINED or PENDING, or back to IDLE with a
 * message, while a 410 sets previewState to EXPIRED instead. loadProfile fills profile or
 * profileError on its own. Each catch-all rethrows cancellation, so a cancelled coroutine stops
 * rather than showing an error.
 */
package app.ui.jalvenor

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.invite.InviteJoinState
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.JoinStatus
import com.ixtanor.core.shared.XpInvitePreview
import com.ixtanor.core.shared.XpProfile
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import java.util.concurrent.CancellationException

@HiltViewModel
class InviteViewModel @Inject constructor(
    private val client: CoreClientApi,
    savedState: SavedStateHandle,
) : ViewModel() {
    /**
     * Throws IllegalStateException when the ViewModel is created without a token argument.
     */
    val token = checkNotNull(savedState.get<String>("token"))
    val preview = mutableStateOf<XpInvitePreview?>(null)
    val previewState = mutableStateOf(PreviewState.LOADING)
    val joinState = mutableStateOf(InviteJoinState.IDLE)
    val canvasId = mutableStateOf<String?>(null)
    val message = mutableStateOf<TextOrResource?>(null)
    val profile = mutableStateOf<XpProfile?>(null)
    val profileError = mutableStateOf<TextOrResource?>(null)
    /**
     * Set before the request is awaited, so a second call while one is in flight returns at once.
     */
    private var previewRequested = false

    suspend fun loadPreview() {
        if (previewRequested) return
        previewRequested = true
        previewState.value = PreviewState.LOADING
        message.value = null
        try {
            preview.value = client.invitePreview(token)
            previewState.value = PreviewState.READY
        } catch (error: CoreException) {
            // Cleared so a later call can retry.
            previewRequested = false
            // For example, 410 shows EXPIRED while 404 or 500 shows FAILED.
            previewState.value = if (error.httpStatus == 410) PreviewState.EXPIRED else PreviewState.FAILED
            message.value = TextOrResource(R.string.invite_preview_failed, error.displayMessage)
        } catch (error: Exception) {
            previewRequested = false
            if (error is CancellationException) throw error
            previewState.value = PreviewState.FAILED
        }
    }

    suspend fun join() {
        // Only IDLE may start a join, so repeated taps during JOINING or after JOINED or PENDING
        // do nothing.
        if (joinState.value != InviteJoinState.IDLE) return
        joinState.value = InviteJoinState.JOINING
        message.value = null
        try {
            val result = client.inviteJoin(token)
            when (result.joinStatus) {
                JoinStatus.JOINED -> {
                    joinState.value = InviteJoinState.JOINED
                    canvasId.value = result.canvasId
                }
                JoinStatus.PENDING -> joinState.value = InviteJoinState.PENDING
                else -> {
                    joinState.value = InviteJoinState.IDLE
                    message.value = TextOrResource()
                }
            }
        } catch (error: CoreException) {
            // joinState stays JOINING here, so later join calls return early.
            if (error.httpStatus == 410) {
                previewState.value = PreviewState.EXPIRED
            } else {
                joinState.value = InviteJoinState.IDLE
                message.value = TextOrResource(R.string.join_error, error.displayMessage)
            }
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            joinState.value = InviteJoinState.IDLE
            message.value = TextOrResource()
        }
    }

    suspend fun loadProfile() {
        profileError.value = null
        try {
            profile.value = client.profileFetch()
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            profileError.value = TextOrResource(R.string.edit_profile_failed, (error as? CoreException)?.displayMessage)
        }
    }
}
