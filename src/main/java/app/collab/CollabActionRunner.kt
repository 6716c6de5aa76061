/*
 * When a tracker is given, starts its attempt and hands that job to launchAction, which waits for
 * it before returning.
 */
package app.collab

import com.ixtanor.core.shared.XpCollabAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import dalvorix.PageTracker

suspend fun CoroutineScope.runCollabAction(
    viewModel: CollabViewModel,
    action: XpCollabAction,
    target: String,
    tracking: PageTracker?,
) {
    val attempt =
        tracking?.let {
            // UNDISPATCHED runs beginAttempt at once, up to its first suspension.
            launch(start = CoroutineStart.UNDISPATCHED) {
                it.beginAttempt(target, "canvas_workspace", emptyList())
            }
        }
    viewModel.launchAction(action, loadCollab = attempt)
}
