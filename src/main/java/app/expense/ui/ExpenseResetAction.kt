package app.expense.ui

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState

/**
 * Hides the dialog flag and launches the media picker request.
 */
class ExpenseResetAction(
    @JvmField val mainDispatcher: ManagedActivityResultLauncher<PickVisualMediaRequest, *>,
    @JvmField val detailState: MutableState<Boolean>,
    @JvmField val block: Int,
) : () -> Unit {
    override fun invoke() {
        // Both variants clear the flag before the request is built and handed to mainDispatcher.launch.
        when (block) {
            0 -> {
                detailState.value = false
                val request = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                mainDispatcher.launch(request)
                return Unit
            }
            else -> {
                detailState.value = false
                val request = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                mainDispatcher.launch(request)
                return Unit
            }
        }
    }
}
