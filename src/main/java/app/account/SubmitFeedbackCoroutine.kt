/*
 * Sends account-deletion feedback through the client. On success it closes the screen and marks
 * the flow dismissed, and on failure it shows an error screen. The busy flag is cleared on every
 * path.
 */
package app.account

import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.FeedbackPurpose
import java.util.concurrent.CancellationException

suspend fun submitFeedbackCoroutine(viewModel: AccountViewModel, feedbackText: String) {
    try {
        viewModel.client.submitFeedback(FeedbackPurpose.ACCOUNT_DELETION, null, null, null, emptyList(), feedbackText)
        viewModel.screen = null
        viewModel.dismissedState.value = true
    } catch (e: CoreException) {
        viewModel.screen = MeError(R.string.error_delete_account_failed, e.displayMessage)
    } catch (e: Exception) {
        // Rethrowing keeps coroutine cancellation from being shown as a deletion error.
        if (e is CancellationException) throw e
        viewModel.screen = MeError(R.string.error_delete_account_failed, null)
    } finally {
        viewModel.busy = false
    }
}
