/*
 * Runs update collection only while the lifecycle is resumed, passing the same flows, scope,
 * context, installer, store and launcher to collectResumedUpdates on every pass. When inactive,
 * collect returns at once without touching the lifecycle.
 */
package app.trip.ui2

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.update.ExpenseViewModel
import app.update.UpdateInstaller
import kotlinx.coroutines.CoroutineScope

class LifecycleUpdateCollector(
    private val active: Boolean,
    private val lifecycle: Lifecycle,
    private val updateStore: ExpenseViewModel,
    private val presentation: TripPanelState,
    private val appContext: Context,
    private val stateFlow: MutableState<*>,
    private val secondaryFlow: MutableState<*>,
    private val scope: CoroutineScope,
    private val tertiaryFlow: MutableState<*>,
    private val launcher: ActivityResultLauncher<Intent>,
    private val repository: UpdateInstaller,
) {
    /**
     * When active, this suspends until the lifecycle is destroyed, since repeatOnLifecycle returns
     * only then. The inner collection is cancelled whenever the lifecycle drops below RESUMED.
     */
    suspend fun collect() {
        if (active) {
            // Restarts the collection each time the lifecycle reaches RESUMED
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                collectResumedUpdates(
                    stateFlow,
                    secondaryFlow,
                    tertiaryFlow,
                    scope,
                    presentation,
                    appContext,
                    lifecycle,
                    repository,
                    updateStore,
                    launcher,
                )
            }
        }
    }
}
