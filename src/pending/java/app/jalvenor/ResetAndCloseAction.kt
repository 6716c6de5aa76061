package app.jalvenor

import androidx.compose.runtime.MutableState

/**
 * Clears the pending state and dismisses the sheet.
 */
class ResetAndCloseAction(
    private val sheetController: SheetController,
    private val pendingState: MutableState<Any?>,
    private val kind: Int,
) : () -> Unit {
    /**
     * Both kinds behave the same: the pending state is cleared first, then the sheet is dismissed.
     */
    override fun invoke() {
        when (kind) {
            0 -> {
                pendingState.value = null
                sheetController.dismiss()
            }
            else -> {
                pendingState.value = null
                sheetController.dismiss()
            }
        }
    }
}
