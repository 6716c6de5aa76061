/*
 * Forwards the current update state to the trip panel, but skips a Downloaded state whose version
 * code equals the last recorded download id.
 */
package app.trip.ui2

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.update.Downloaded
import app.update.UpdateState

class DownloadedUpdateChecker(
    private val presentation: TripPanelState,
    private val showPrompt: Boolean,
    private val updateState: State<UpdateState>,
    private val lastDownloadId: MutableState<Long?>,
) {
    fun check() {
        val state = updateState.value
        if (state is Downloaded) {
            val id = state.version.versionCode
            // With no recorded id every download is forwarded; with id 42, version 42 is skipped
            // and version 43 is forwarded.
            if (lastDownloadId.value == null || id != lastDownloadId.value) {
                presentation.updateState(updateState.value, showPrompt)
            }
        } else {
            // Every other state is always forwarded
            presentation.updateState(updateState.value, showPrompt)
        }
    }
}
