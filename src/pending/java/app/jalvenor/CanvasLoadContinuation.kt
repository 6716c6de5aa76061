/*
 * Shows any cached canvas first with loading still on, then awaits both fetches, publishes one
 * canvas, records the editable timestamp, and settles the load state when neither fetch returned
 * anything.
 */
package app.jalvenor

import com.ixtanor.core.shared.MemberRole
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Load cached and remote canvas data concurrently and publish the merged state to UI state.
 */
private suspend fun CoroutineScope.canvasLoadContinuation(viewModel: CanvasDetailViewModel) {
    val cached = viewModel.fetchCachedCanvas()
    if (cached != null) {
        viewModel.setCanvas(cached)
        viewModel.setLoadState(LoadState.READY)
        // Loading stays on while the two fetches below run.
        viewModel.setLoading(true)
    }
    val refreshAsync = async { canvasRefreshCoroutine(viewModel) }
    val editableAsync = async { viewModel.refreshCanvasContinuation() }
    val refreshed = refreshAsync.await()
    val editable = editableAsync.await()
    // A pending reset drops both results without touching state.
    if (viewModel.resetPending) return
    // Prefer the refreshed canvas when it already carries editable data
    var target = if (refreshed != null && refreshed.hasEditable || editable == null) refreshed else editable
    if (target != null) {
        if (target.role != MemberRole.OWNER) {
            viewModel.cancelTranslation()
        }
        viewModel.setCanvas(target)
        viewModel.setLoading(false)
        viewModel.setLoadState(LoadState.READY)
        viewModel.loadJalvenorDetail()
        viewModel.syncSelectedDay()
    }
    if (editable != null) {
        viewModel.pendingState.value = editable.editableUpdatedAt
    }
    viewModel.syncJalvenor()
    // Runs once per view model: the first time a canvas exists, the current day is recorded only
    // if one of its segments is current.
    if (!viewModel.initialized && viewModel.getCanvas() != null) {
        viewModel.initialized = true
        val currentDay = viewModel.getCurrentDay()
        val pendingDayId =
            currentDay?.takeIf { day -> day.segments.any { segment -> segment.current } }?.dayId
        viewModel.validationState.value = pendingDayId
    }
    // With no fresh data, a cached canvas just stops loading; otherwise the state becomes FAILED
    // unless it is already DENIED.
    if (refreshed == null && editable == null) {
        if (viewModel.getCanvas() != null) {
            viewModel.setLoading(false)
        } else if (viewModel.getLoadState() != LoadState.DENIED) {
            viewModel.setLoadState(LoadState.FAILED)
        }
    }
}
