/*
 * Uploads a bitmap thumbnail through TripShareManager and reports the outcome in statusState as a
 * string resource id. The caller runs it inside a coroutine scope. That scope's cancellation
 * decides whether the success, cancelled or error label is shown, and loadingState goes to
 * resetLoading once the attempt ends.
 */
package app.poster

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import app.bridge.ConsentManager
import app.share.LoadException
import app.share.TripShareManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import java.util.concurrent.CancellationException

class BitmapLoadAction(
    val context: ConsentManager,
    val bitmap: Bitmap,
    val timeoutMillis: Long,
    val statusState: MutableState<Int?>,
    val loadingState: MutableState<Boolean>,
) {
    public suspend operator fun invoke(scope: CoroutineScope) {
        try {
            TripShareManager(runtime = context).uploadThumbnail(bitmap = bitmap, generation = timeoutMillis)
            // If the scope was cancelled while the upload ran, this throws CancellationException,
            // so a late-finishing upload never shows the success label; the first catch then
            // leaves the status as it was.
            scope.coroutineContext.ensureActive()
            statusState.value = R.string.share_upload_success_label
        } catch (e: CancellationException) {
            // Cancellation leaves the status unchanged.
        } catch (e: LoadException) {
            statusState.value = R.string.share_upload_error_label
        } catch (e: Exception) {
            // Other failures show the cancelled label when the job was cancelled; otherwise the
            // error label is shown.
            val currentJob = scope.coroutineContext[Job]
            if (currentJob != null && currentJob.isCancelled) {
                statusState.value = R.string.share_upload_cancelled_label
            } else {
                statusState.value = R.string.share_upload_error_label
            }
        } finally {
            // Runs after success, failure and cancellation alike.
            resetLoading(loadingState)
        }
    }
}
