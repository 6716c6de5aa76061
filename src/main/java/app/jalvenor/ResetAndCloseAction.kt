package app.jalvenor

import androidx.compose.runtime.MutableState

/**
 * Clears the pending error and starts or stops the dictation.
 */
internal class ResetAndCloseAction(
    private val sheetController: VoiceRecorderController,
    private val pendingState: MutableState<Int?>,
    private val kind: Int,
) : () -> Unit {
    /**
     * Both kinds behave the same: the pending error is cleared first, then the recorder is toggled.
     */
    override fun invoke() {
        when (kind) {
            0 -> {
                pendingState.value = null
                sheetController.onToggleRecording()
            }
            else -> {
                pendingState.value = null
                sheetController.onToggleRecording()
            }
        }
    }
}
