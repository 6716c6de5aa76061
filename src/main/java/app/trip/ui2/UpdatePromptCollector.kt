package app.trip.ui2

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import app.update.ExpenseViewModel
import app.update.UpdateInstaller
import kotlinx.coroutines.CoroutineScope

/**
 * Sends every coordinator event to one TripSyncHandler. It is built once per collect call, so
 * all events share these states, this lifecycle and this launcher.
 */
class UpdatePromptCollector(
    private val updateStore: ExpenseViewModel,
    private val promptState: MutableIntState,
    private val lifecycle: Lifecycle,
    private val flowA: MutableState<*>,
    private val presentation: TripPanelState,
    private val scope: CoroutineScope,
    private val flowB: MutableState<*>,
    private val flowC: MutableState<*>,
    private val appContext: Context,
    private val launcher: ActivityResultLauncher<Intent>,
    private val repository: UpdateInstaller,
) {
    suspend fun collect() {
        // Never returns: the coordinator's event stream is collected until cancellation
        updateStore.events.collect(
            TripSyncHandler(
                promptState,
                lifecycle,
                flowA,
                presentation,
                scope,
                flowB,
                flowC,
                updateStore,
                appContext,
                launcher,
                repository,
            ),
        )
    }
}
