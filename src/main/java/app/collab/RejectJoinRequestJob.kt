package app.collab

import com.ixtanor.core.shared.XpCollabAction
import com.ixtanor.core.shared.XpJoinRequest
import kotlinx.coroutines.CoroutineScope

/**
 * Sends the reject action for a join request.
 */
suspend fun CoroutineScope.rejectJoinRequestJob(
    viewModel: CollabViewModel,
    request: XpJoinRequest,
) {
    // A null userId does not stop the reject action from being sent.
    viewModel.launchAction(XpCollabAction.reject(request.userId ?: ""))
}
