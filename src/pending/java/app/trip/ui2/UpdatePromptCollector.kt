package app.trip.ui2

import N.f0_2
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import com.ixtanor.ui.WebsiteUpdatePresentation
import app.update.UpdateInstaller
import com.ixtanor.updates.WebsiteUpdateCoordinator
import kotlinx.coroutines.CoroutineScope

/**
 * Sends every coordinator event to one UpdateEventCollector. It is built once per collect call, so
 * all events share these states, this lifecycle and this launcher.
 */
class UpdatePromptCollector(
    private val updateStore: WebsiteUpdateCoordinator,
    private val promptState: f0_2,
    private val lifecycle: Lifecycle,
    private val flowA: MutableState<*>,
    private val presentation: WebsiteUpdatePresentation,
    private val scope: CoroutineScope,
    private val flowB: MutableState<*>,
    private val flowC: MutableState<*>,
    private val appContext: Context,
    private val launcher: c.ActivityLauncher,
    private val repository: UpdateInstaller,
) {
    suspend fun collect() {
        // Never returns: the coordinator's event stream is collected until cancellation
        updateStore.eventBus.events.collect(
            UpdateEventCollector(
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
