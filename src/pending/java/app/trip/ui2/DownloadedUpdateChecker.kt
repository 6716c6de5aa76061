package app.trip.ui2

import androidx.compose.runtime.MutableState
import com.ixtanor.ui.WebsiteUpdatePresentation
import com.ixtanor.updates.WebsiteUpdateState

class DownloadedUpdateChecker(
    private val presentation: WebsiteUpdatePresentation,
    private val showPrompt: Boolean,
    private val updateState: MutableState<WebsiteUpdateState>,
    private val lastDownloadId: MutableState<Long?>,
) {
    fun check() {
        val state = updateState.value
        if (state is WebsiteUpdateState.Downloaded) {
            val id = state.version.id
            // Downloaded is forwarded only if no id is recorded or the version id differs. This
            // class only reads lastDownloadId.
            if (lastDownloadId.value == null || id != lastDownloadId.value) {
                presentation.updateState(updateState.value, showPrompt)
            }
        } else {
            // Every other state is always forwarded
            presentation.updateState(updateState.value, showPrompt)
        }
    }
}
