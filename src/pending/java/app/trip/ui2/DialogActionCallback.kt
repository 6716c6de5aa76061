/*
 * Drives the legacy primary dialog: kind 0 sets the visibility to null and dismisses it in the
 * view model, and any other kind marks it visible and asks the view model to refresh it.
 */
package app.trip.ui2

import androidx.compose.runtime.MutableState
import app.canvas.CanvasListViewModel

class DialogActionCallback(val viewModel: CanvasListViewModel, val dialogVisible: MutableState<Boolean?>, val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                dialogVisible.value = null
                viewModel.dismissLegacyPrimary(null)
            }
            else -> {
                dialogVisible.value = true
                viewModel.refreshLegacyPrimary(null, null, null)
            }
        }
    }
}
