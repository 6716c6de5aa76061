/*
 * Coroutine body that cancels a trip creation through the view model's api, gated only on
 * isSessionCurrent(), and then resets the view model's draft, error, cancelling flag and
 * cancelJob. Each reset runs only while requestGeneration still equals myGeneration. If it has
 * moved from 3 to 4 since the job was built, the api call may still run, but no view-model state
 * is touched.
 */
package app.canvas

import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

// Cancels the trip being created and, while the view model's generation is unchanged, resets its creation state.
class CancelTripCoroutine(
    val viewModel: TripCreateViewModel,
    val myTripId: Long,
    val myGeneration: Long,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            if (viewModel.isSessionCurrent()) {
                val api: CoreClientApi = viewModel.api
                api.tripCreateCancel(myTripId)
            }
            if (viewModel.requestGeneration == myGeneration) {
                viewModel.setDraft(null)
                viewModel.setError(null)
            }
        } catch (e: CancellationException) {
            if (viewModel.requestGeneration == myGeneration) {
                viewModel.setCancelling(false)
                viewModel.cancelJob = null
            }
            // The reset runs first because the closing block is skipped on this path. Any
            // exception other than these two escapes without the reset.
            throw e
        } catch (e: CoreException) {
            if (viewModel.requestGeneration == myGeneration) {
                viewModel.setError(e)
            }
        }
        if (viewModel.requestGeneration == myGeneration) {
            viewModel.setCancelling(false)
            viewModel.cancelJob = null
        }
    }
}
