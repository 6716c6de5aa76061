/*
 * Approves a join request when invoked: it sets the shared loading state to false, logs an approve
 * event, then starts the view model's approve action on the given coroutine scope. Kind decides
 * the granted role: kind 0 grants participant, and any other kind grants editor.
 */
package app.collab

import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.MemberRole
import com.ixtanor.core.shared.XpCollabAction
import com.ixtanor.core.shared.XpJoinRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import dalvorix.PageTracker

class ApproveRequestLambda(val analytics: PageTracker?, val scope: CoroutineScope, val loading: MutableState<Boolean?>, val viewModel: CollabViewModel, val joinRequest: XpJoinRequest, val kind: Int) : Function0<Unit> {

    override fun invoke() {
        when (kind) {
            0 -> {
                // This is set at once, before the launched action starts.
                loading.value = false
                // The tracker is optional, and a null tracker skips only this event, not the
                // approval.
                analytics?.reportEvent("collaboration.approve", 2, "miniprogram_collaboration")
                scope.launch {
                    // A null user id is sent as an empty string through orEmpty, not rejected.
                    viewModel.launchAction(
                        XpCollabAction.approve(
                            joinRequest.userId.orEmpty(),
                            MemberRole.PARTICIPANT,
                        ),
                    )
                }
            }

            else -> {
                loading.value = false
                analytics?.reportEvent("collaboration.approve", 2, "miniprogram_collaboration")
                scope.launch {
                    viewModel.launchAction(
                        XpCollabAction.approve(
                            joinRequest.userId.orEmpty(),
                            MemberRole.EDITOR,
                        ),
                    )
                }
            }
        }
    }
}
