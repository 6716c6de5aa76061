package app.collab.ui

import androidx.compose.runtime.MutableState
import app.R
import app.bridge.ConsentManager
import app.collab.CollabViewModel
import app.share.TripShareManager
import com.ixtanor.core.shared.CoreException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object CollabUi {
    /**
     * The WeChat invite: a new invite link of [canvasId] from the core, sent to WeChat as a link
     * message. [jobState] holds the running job; [statusState] gets why it failed (the core's
     * refusal, or WeChat unavailable).
     */
    @Suppress("UNCHECKED_CAST")
    fun startCollabLoad(
        generation: Long,
        runtime: ConsentManager,
        jobState: MutableState<*>,
        statusState: MutableState<*>,
        scope: CoroutineScope,
        viewModel: CollabViewModel,
        canvasId: String,
    ) {
        val status = statusState as MutableState<Int?>
        status.value = null
        (jobState as MutableState<Job?>).value = scope.launch {
            try {
                val invite = viewModel.client.inviteCreate(canvasId)
                TripShareManager(runtime).sendInvite(invite, generation)
            } catch (e: CancellationException) {
                throw e
            } catch (e: CoreException) {
                status.value = R.string.collab_invite_create_failed
            } catch (e: Exception) {
                status.value = R.string.place_share_unavailable
            }
        }
    }
}
