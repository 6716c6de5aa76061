/*
 * Closes the poster preview by cancelling any held job, clearing bitmap and error state, then
 * calling onClose.
 */
package app.poster

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

class ClosePreviewAction(
    private val job: MutableState<Job?>,
    private val bitmap: MutableState<Bitmap?>,
    private val error: MutableState<Int?>,
    private val onClose: () -> Unit
) : () -> Unit {
    override fun invoke() {
        job.value?.cancel()
        bitmap.value = null
        error.value = null
        onClose()
    }
}
