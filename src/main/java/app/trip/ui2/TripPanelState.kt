/*
 * Holds the trip panel's prompt as Compose snapshot state, derived from an update state.
 * updateState maps available, downloaded and retryable-failure states to a WebsitePrompt of the
 * matching kind. It publishes the result only when it differs in more than the shown flag.
 * STATE_SAVER persists just that prompt so the holder can be rebuilt after recreation.
 */
package app.trip.ui2

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.structuralEqualityPolicy
import app.update.AvailableVersion
import app.update.Downloaded
import app.update.RetryableFailure
import app.update.UpdateState

class TripPanelState(initial: WebsitePrompt?) {
    val currentState = mutableStateOf(initial, structuralEqualityPolicy())
    val pendingState = mutableStateOf<Long?>(null, structuralEqualityPolicy())
    val visible = mutableStateOf(false, structuralEqualityPolicy())

    val tripState: WebsitePrompt?
        get() = currentState.value

    /**
     * When enabled is false nothing changes, so the old prompt stays even if the update state
     * moved on. Any state type not listed clears the prompt.
     */
    fun updateState(state: UpdateState, enabled: Boolean) {
        if (enabled) {
            val next: WebsitePrompt? = when (state) {
                is AvailableVersion -> WebsitePrompt(state.version, SuggestionKind.RECOMMENDATION, state.automatic)
                is Downloaded -> if (state.completionPromptPending) {
                    WebsitePrompt(state.version, SuggestionKind.COMPLETION)
                } else {
                    // Keep an existing completion entry only while it refers to the same release
                    tripState?.takeIf { it.kind == SuggestionKind.COMPLETION && it.version == state.version }
                }
                is RetryableFailure -> WebsitePrompt(state.version, SuggestionKind.FAILURE)
                else -> null
            }
            // Only publish when something other than the shown flag changed
            if (next?.copy(shown = false) != tripState?.copy(shown = false)) {
                // A prompt that differs only in shown is not assigned, so the current object and
                // its shown value are kept.
                currentState.value = next
            }
        }
    }

    fun setVisible(visible: Boolean) {
        this.visible.value = visible
    }

    companion object {
        /**
         * Only the prompt is saved; after restore, visible is false and pendingState is null
         * again.
         */
        val STATE_SAVER = Saver<TripPanelState, WebsitePrompt>(
            save = { it.tripState },
            restore = { TripPanelState(it) },
        )
    }
}
