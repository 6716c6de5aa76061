package app.jalvenor

import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.MemberRole
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import dalvorix.PageTracker
import java.util.concurrent.CancellationException

/**
 * Creates a share link for a canvas the signed-in user owns and hands it, together
 * with the canvas's cached list entry, to [shareRepo].
 *
 * Between steps it checks that the same canvas, the owner role and the same
 * account are still current; if not, the work is cancelled.
 */
class ShareLinkGenerator(
    private val viewModel: CanvasDetailViewModel,
    private val linkService: PageTracker?,
    private val canvasId: String,
    private val shareRepo: CanvasItemSaver,
    private val workspaceId: String,
) {
    suspend fun generate() {
        // Cancels when the canvas, its owner role or the signed-in account changed meanwhile.
        suspend fun checkShareAccess(generation: Long, userId: String) {
            currentCoroutineContext().ensureActive()
            if (viewModel.canvasId() != canvasId ||
                viewModel.currentCanvas()?.role != MemberRole.OWNER ||
                !viewModel.canEditCanvas()
            ) {
                throw CancellationException("Share reader retired")
            }
            val liveSession = viewModel.client.authState()
            currentCoroutineContext().ensureActive()
            // The generation check also catches signing out and back in as the same user.
            if (!liveSession.signedIn || liveSession.generation != generation || liveSession.userId != userId) {
                throw CancellationException("Share account retired")
            }
        }

        try {
            val session = viewModel.client.authState()
            val generation = session.generation
            val userId = session.userId
            // A null or blank userId is treated as signed out.
            if (!session.signedIn || userId.isNullOrBlank()) {
                throw CoreException(CoreErrorCategory.AUTH_NEEDS_LOGIN)
            }
            checkShareAccess(generation, userId)
            // With no linkService, attempt is null and is passed to shareCreate as is.
            val attempt = linkService?.beginAttempt(
                "share.link_generate",
                "canvas_workspace",
                emptyList(),
            )
            checkShareAccess(generation, userId)
            val share = viewModel.client.shareCreate(canvasId, attempt)
            checkShareAccess(generation, userId)
            val url = viewModel.shareUrl(share)
            // singleOrNull gives null when no entry, or more than one, matches canvasId.
            val visible = try {
                viewModel.client.canvasListCache()
                    .items
                    .filter { it.id == canvasId }
                    .singleOrNull()
            } catch (error: CoreException) {
                // Offline: go on without the cached list entry.
                if (error.category != CoreErrorCategory.NEEDS_NETWORK) {
                    throw error
                }
                null
            }
            checkShareAccess(generation, userId)
            shareRepo.save(
                url,
                workspaceId,
                visible,
            )
            checkShareAccess(generation, userId)
        } catch (error: CancellationException) {
            // Rethrown before the broad catch below, because this CancellationException is also an
            // Exception. This way cancellation propagates and is never shown as a failure hint.
            throw error
        } catch (error: CoreException) {
            // A cancelled coroutine sets no hint.
            currentCoroutineContext().ensureActive()
            viewModel.setShareMessage(error.displayMessage ?: "分享失败，请重试")
        } catch (error: Exception) {
            currentCoroutineContext().ensureActive()
            viewModel.setShareMessage("分享失败，请重试")
        } finally {
            // Only the job still registered as shareJob clears the sharing state, so a newer share
            // started meanwhile keeps its flag and job.
            if (viewModel.shareJob === currentCoroutineContext()[kotlinx.coroutines.Job.Key]) {
                viewModel.shareJob = null
                viewModel.setShareLoading(false)
            }
        }
    }
}
