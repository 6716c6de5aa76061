package app.ui.callbacks

import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.Flow

/** Snapshot reads as flows for code outside composition. */
object ComposeRuntime {
    /**
     * Whether the session is signed in to trips, from [state]'s (isTrips, pending share) pair
     * (`SessionStateLambda` kind 7), emitted again each time a snapshot changes it.
     */
    fun sessionFlow(state: () -> Any?): Flow<Boolean> = snapshotFlow { (state() as Pair<*, *>).first as Boolean }
}
