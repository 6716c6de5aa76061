/*
 * Removes one canvas through the owner's client and applies the outcome only while the given
 * request is still the owner's pending one. Success publishes the returned list and clears the
 * pending request. Failures store a message through setSelectedId, and cancellation clears both
 * and rethrows. In every case, finish releases the busy flag if this coroutine is still
 * owner.loadJob.
 */
package app.canvas

import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpCanvasList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import java.util.concurrent.CancellationException

class CanvasRemoveContinuation(
    private val owner: CanvasListViewModel,
    private val canvasId: String,
    private val generation: ConfirmRemovalRequest,
) {
    suspend fun invoke(scope: CoroutineScope) {
        // Read once here and used only to pick between the two fallback messages.
        val destructive = generation.destructive
        try {
            val list = owner.client.canvasRemove(canvasId) as XpCanvasList
            // Throws CancellationException if the scope was cancelled during the call, so a
            // cancelled job never publishes the list; the cancellation catch below handles it.
            scope.coroutineContext.ensureActive()
            // A newer removal request has replaced this one; leave its state alone.
            if (owner.getPending() !== generation) {
                return
            }
            owner.onListLoaded(list, null)
            if (owner.getQuery() == canvasId) owner.setQuery(null)
            owner.setPending(null)
        } catch (e: CancellationException) {
            if (owner.getPending() === generation) {
                owner.setPending(null)
                owner.setSelectedId(null)
            }
            throw e
        } catch (e: CoreException) {
            if (owner.getPending() === generation) {
                // STALE_GENERATION and AUTH_NEEDS_LOGIN show no message and only drop the pending
                // request. Other categories leave the request pending and show displayMessage, or
                // the fallback text when that is null or blank.
                if (e.category != CoreErrorCategory.STALE_GENERATION && e.category != CoreErrorCategory.AUTH_NEEDS_LOGIN) {
                    val msg = e.displayMessage
                    val message =
                        if (msg == null || msg.isBlank()) {
                            if (destructive) "删除未完成，请稍后重试" else "退出行程未完成，请稍后重试"
                        } else msg
                    owner.setSelectedId(message)
                } else {
                    owner.setPending(null)
                }
            }
        } catch (e: Exception) {
            // Any other exception leaves the request pending and shows the fallback text.
            if (owner.getPending() === generation) {
                owner.setSelectedId(if (destructive) "删除未完成，请稍后重试" else "退出行程未完成，请稍后重试")
            }
        } finally {
            finish(scope)
        }
    }

    // Clears the busy state only if this coroutine is still the owner's current job.
    private fun finish(scope: CoroutineScope) {
        if (owner.loadJob === scope.coroutineContext.job) {
            owner.loadJob = null
            owner.setBusy(false)
        }
    }
}
