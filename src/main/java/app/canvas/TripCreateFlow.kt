/*
 * Runs one trip-creation request tagged with a generation: an optional auth-retry phase verifies
 * the session, may refresh the source snapshot and starts the task, then a loop polls it until it
 * fails or finishes. Rechecking the generation after each suspending call makes a newer request
 * end this one silently.
 */
package app.canvas

import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpTripCreateSource
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

internal suspend fun TripCreateViewModel.tripCreateFlow(
    authRetry: Boolean,
    createdGeneration: Long,
    refreshSnapshot: Boolean,
    source: XpTripCreateSource?,
    requestId: String,
) {
    try {
        if (authRetry) {
            val session = api.authState()
            if (requestGeneration != createdGeneration) return
            if (!session.signedIn) {
                throw CoreException(CoreErrorCategory.AUTH_NEEDS_LOGIN)
            }
            // The session identity captured here is what later checks compare against, so a
            // different user or session generation counts as a changed session.
            val awaitingKey = Pair(session.userId, session.generation)
            sessionKey = awaitingKey
            if (refreshSnapshot && source != null) {
                api.fetchEditableSnapshot(source.roadCanvasId)
                val refreshed = api.authState()
                if (
                    requestGeneration != createdGeneration ||
                    !refreshed.signedIn ||
                    Pair(refreshed.userId, refreshed.generation) != awaitingKey
                ) {
                    // Abandons the request if it was superseded or the session changed while the
                    // snapshot was fetched, before anything is started.
                    return
                }
                sourceRequired.value = false
            }
            // The start must complete even if this coroutine gets cancelled.
            withContext(NonCancellable) {
                staleTripCancel(requestId, source, createdGeneration, awaitingKey)
            }
            if (requestGeneration != createdGeneration) return
        }
        while (requestGeneration == createdGeneration && active) {
            // With no recorded creation there is nothing to poll, so the loop ends.
            val task = currentCreation() ?: return
            val current = api.tripCreatePoll(task.taskId)
            recordCreation(current)
            if (requestGeneration != createdGeneration) return
            if (!isSessionCurrent()) return
            // A poll that answers for a different task is treated as a parse failure.
            if (current.taskId != task.taskId) {
                throw CoreException(CoreErrorCategory.PARSE)
            }
            tripState.value = current
            // State 3 is a failed task, 4 a finished one; any other state is still running.
            when (current.state) {
                3 -> {
                    showError(current.lastError ?: CoreException(CoreErrorCategory.SERVER_TEMPORARY))
                    return
                }

                4 -> {
                    tripCreateCanvasSave(createdGeneration, current)
                    return
                }
            }
            // Polls about every 1.8 seconds while the task is still running.
            delay(1_800L)
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine actually stops instead of showing an error.
        throw e
    } catch (e: CoreException) {
        if (requestGeneration == createdGeneration) {
            showError(e)
            // Only on the auth-retry path, with no creation recorded and a source given, does this
            // error code flag the source as required again.
            if (
                authRetry &&
                currentCreation() == null &&
                source != null &&
                e.stableCode == "TRIP_CREATE_SOURCE_REQUIRED"
            ) {
                sourceRequired.value = true
            }
        }
    } catch (e: Exception) {
        if (requestGeneration == createdGeneration) {
            showError(CoreException(CoreErrorCategory.INTERNAL))
        }
    } finally {
        // A superseded request leaves the creating flag and job alone, since they belong to the
        // newer request.
        if (requestGeneration == createdGeneration) {
            setCreating(false)
            createJob = null
        }
    }
}
