/*
 * Launches a repository job in the given scope using the activity's client: kind 0 refreshes, any
 * other kind syncs. Each call starts a new coroutine and returns without waiting for it.
 */
package app.trip.ui2

import com.ixtanor.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LaunchJobLambda(
    private val scope: CoroutineScope,
    private val repository: JalvenorRepository,
    private val activity: MainActivity,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> scope.launch { repository.refresh(activity.client()) }
            else -> scope.launch { repository.sync(activity.client()) }
        }
    }
}
