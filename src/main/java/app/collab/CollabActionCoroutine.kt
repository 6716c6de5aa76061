/*
 * Runs one collaboration action at a time for the view model: it refuses to start while another is
 * in progress, records the calling coroutine's job as owner, awaits an optional analytics attempt,
 * sends the action through the client and publishes the result or an error. After each suspension
 * it checks that the job is still active and still the owner, so a superseded run drops its result
 * silently. The finally block clears the in-progress flag only while this run still owns it.
 */
package app.collab

import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpAnalyticsAttempt
import com.ixtanor.core.shared.XpCollab
import com.ixtanor.core.shared.XpCollabAction
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import java.util.concurrent.CancellationException

internal suspend fun CollabViewModel.runCollabAction(
    service: Deferred<XpAnalyticsAttempt?>?,
    action: XpCollabAction,
    pendingState: String? = null,
    onAdventureAdded: (suspend () -> Unit)? = null
): Boolean {
    if (isActionInProgress()) {
        return false
    }
    val job = currentCoroutineContext().job
    val canvasId = getCanvasId()
    pendingJob = job
    setActionInProgress(true)
    setErrorState(null)
    try {
        // A failed or absent attempt becomes null, and the action is then sent without one rather
        // than failing.
        val attempt = service?.let { deferred ->
            try {
                deferred.await()
            } catch (_: Exception) {
                null
            }
        }
        currentCoroutineContext().ensureActive()
        // A newer action has taken over; this result is stale
        if (pendingJob != job) {
            return false
        }
        val response: XpCollab = if (attempt != null) client.collabAction(canvasId, action, attempt) else client.collabAction(canvasId, action)
        currentCoroutineContext().ensureActive()
        if (pendingJob != job) {
            return false
        }
        collab.value = response
        setErrorState(null)
        if (pendingState != null) {
            this@runCollabAction.pendingState.value = pendingState
        }
        // The callback runs only for action code 5 when one was supplied.
        if (action.action != 5 || onAdventureAdded == null) {
            return true
        }
        onAdventureAdded()
        return true
    } catch (e: CoreException) {
        currentCoroutineContext().ensureActive()
        if (pendingJob == job) {
            setErrorState(CollabUiError(R.string.collab_error, e.displayMessage))
        }
        return false
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine stops instead of being reported as an error.
        if (e is CancellationException) {
            throw e
        }
        currentCoroutineContext().ensureActive()
        if (pendingJob == job) {
            setErrorState(CollabUiError(R.string.collab_error, null))
        }
        return false
    } finally {
        if (pendingJob == job) {
            pendingJob = null
            setActionInProgress(false)
        }
    }
}
