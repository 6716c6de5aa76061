package app.jalvenor

import com.ixtanor.core.shared.MemberRole
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Fetches the canvas the ViewModel is bound to and publishes it.
 *
 * A cached and a fresh copy are fetched side by side; the fresh one wins when there is one.
 * The `ownerId` the reload started for is re-checked after the awaits, so a result for a
 * canvas that has since been left is dropped.
 */
private class ReloadCanvasTask(private val viewModel: JalvenorViewModel) {

    suspend fun reload() {
        coroutineScope {
            // Nothing is fetched, and no id is captured, while the ViewModel is not started.
            if (!viewModel.started) return@coroutineScope
            val capturedId = viewModel.ownerId
            // Cleared before the fetches, so a reset asked for while they run sets it again and
            // the check below drops this result.
            viewModel.resetPending = false
            val local = async { viewModel.fetchCachedCanvas() }
            val remote = async { viewModel.fetchCanvas() }
            // Both fetches are already running. Awaiting both before showing anything means the
            // cached copy is never shown ahead of the fresh one.
            val cached = local.await()
            val loaded = remote.await()
            // The bound canvas may have changed while we were suspended; discard the stale result.
            if (viewModel.started && viewModel.ownerId == capturedId && !viewModel.resetPending) {
                // The cached copy is only a fallback for when fetchCanvas returns null.
                val shown = loaded ?: cached
                if (shown != null) {
                    // Only the owner keeps unsaved edits.
                    if (shown.role != MemberRole.OWNER) viewModel.cancelEdits()
                    viewModel.canvas = shown
                    viewModel.loading = false
                    viewModel.loadState = LoadState.READY
                }
                // Only a fresh copy counts as validated.
                if (loaded != null) {
                    viewModel.validatedRevision.value = loaded.editableUpdatedAt
                }
                // Runs even when neither copy came back, as long as the result is not stale.
                viewModel.syncSelectedDay()
            }
        }
    }
}
