/*
 * Refreshes the parking state from the API and keeps fetching while the result has syncState 2,
 * writing everything into shared Compose state. The refresh is skipped when isActive is false or
 * isBlocked is true. Otherwise it can wait first, then loops: fetch, then update the unavailable
 * message. It repeats only after a 3 second pause, and only while the lifecycle is at least
 * STARTED. On access loss it resets the related states through resetParkingState.
 */
package app.jalvenor

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import com.ixtanor.R
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpParkingState
import app.jalvenor.ui.isAccessLost
import app.jalvenor.ui.resetParkingState
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.PlaceShareReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class ParkingStatePoller(
    private val shouldDelay: Boolean,
    private val api: CoreClientApi,
    private val parkingId: String,
    private val lifecycle: Lifecycle,
    private val isActive: MutableState<Boolean>,
    private val isBlocked: MutableState<Boolean>,
    private val parkingState: MutableState<XpParkingState?>,
    private val messageState: MutableState<Int?>,
    private val activeState: MutableState<Job?>,
    private val refreshState: MutableState<Boolean>,
    private val loadingState: MutableState<ActionType?>,
    private val errorState: MutableState<Boolean>,
    private val visibleState: MutableState<NavPoint?>,
    private val dismissState: MutableState<PlaceShareReference?>
) {
    suspend fun poll() {
        // Both flags are read once here, so a change while the loop runs does not stop it.
        if (!isActive.value || isBlocked.value) {
            return
        }

        // With shouldDelay the first fetch comes 3000 ms later; without it the request goes out at
        // once.
        if (shouldDelay) {
            delay(3000L)
        }

        // Fetches again every 3 seconds while the parking state is still syncing and the lifecycle is started.
        var readyToStop = false
        while (!readyToStop) {
            // Assume a single pass; only the syncState check below can ask for another.
            readyToStop = true

            try {
                parkingState.value = api.parkingGet(parkingId)
                // A successful fetch clears the message only when it is this exact unavailable
                // message; any other message stays.
                if (messageState.value == R.string.message_parking_unavailable) {
                    messageState.value = null
                }
            } catch (error: CoreException) {
                // Only access-loss errors reset the parking-related states. Other CoreException
                // failures leave parkingState untouched, and exceptions of other types propagate
                // out of poll.
                if (isAccessLost(error)) {
                    resetParkingState(
                        parkingState = parkingState,
                        activeState = activeState,
                        refreshState = refreshState,
                        loadingState = loadingState,
                        errorState = errorState,
                        visibleState = visibleState,
                        dismissState = dismissState
                    )
                }
                // The message appears only when no state is held, e.g. the very first fetch
                // failed; an earlier good value stays on screen without it.
                if (parkingState.value == null) {
                    messageState.value = R.string.message_parking_unavailable
                }
            }

            // After a failed fetch this reads the previous value, so a stale syncState of 2 keeps
            // the loop going.
            val parking = parkingState.value
            if (parking?.syncState == 2) {
                delay(3000L)
                // Checked after every pause, so polling ends once the screen drops below STARTED,
                // and the pending fetch is skipped.
                if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    return
                }
                readyToStop = false
            }
        }
    }
}
