/*
 * Binds four pane view models to one canvas, then points them at the selected trip and resets any
 * pane whose trip changed, and finally may apply a pending focus request. Canvas binding runs
 * first and can throw. Trip switching follows. paneViewModel.initialize runs before the focus
 * check reads isReady and currentTripKey.
 */
package app.jalvenor

import app.collab.CollabViewModel
import app.expense.ui.LedgerViewModel
import app.reminder.ReminderViewModel
import app.jalvenor.CanvasDetailViewModel
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.CanvasBindingCoroutine(
    paneViewModel: CanvasDetailViewModel,
    canvasId: String,
    detailViewModel: LedgerViewModel,
    listViewModel: CollabViewModel,
    alertViewModel: ReminderViewModel,
    selectedId: Long,
    pendingSelection: JalvenorLinkedTripFocus?,
    onSelectionConsumed: () -> Unit,
) {
    // Each pane VM is bound to one canvas for its whole lifetime.
    val paneCanvasId = paneViewModel.canvasId
    // A null id means the VM is new: the id is stored on it and in its savedStateHandle under
    // "canvasId". The same id passes through unchanged, and a different one throws. The next three
    // blocks apply the same rule.
    if (paneCanvasId == null) {
        paneViewModel.canvasId = canvasId
        paneViewModel.savedStateHandle["canvasId"] = canvasId
    } else if (paneCanvasId != canvasId) {
        throw IllegalStateException("pane VM never rebinds")
    }
    val detailCanvasId = detailViewModel.canvasId
    if (detailCanvasId == null) {
        detailViewModel.canvasId = canvasId
        detailViewModel.savedStateHandle["canvasId"] = canvasId
    } else if (detailCanvasId != canvasId) {
        throw IllegalStateException("pane VM never rebinds")
    }
    val listCanvasId = listViewModel.canvasId
    if (listCanvasId == null) {
        listViewModel.canvasId = canvasId
        listViewModel.savedStateHandle["canvasId"] = canvasId
    } else if (listCanvasId != canvasId) {
        throw IllegalStateException("pane VM never rebinds")
    }
    val alertCanvasId = alertViewModel.canvasId
    if (alertCanvasId == null) {
        alertViewModel.canvasId = canvasId
        alertViewModel.savedStateHandle["canvasId"] = canvasId
    } else if (alertCanvasId != canvasId) {
        throw IllegalStateException("pane VM never rebinds")
    }
    // Each pane resets only when its tripId differs, so a repeat call with the same selectedId
    // reloads nothing. For example, moving from trip 4 to trip 7 refreshes the detail pane once.
    if (detailViewModel.tripId != selectedId) {
        detailViewModel.tripId = selectedId
        detailViewModel.refresh()
    }
    if (listViewModel.tripId != selectedId) {
        listViewModel.tripId = selectedId
        listViewModel.loaded = false
        // The job is detached from the VM and syncing is switched off before it is cancelled, so
        // no sync from the previous trip stays attached to the list.
        val syncJob = listViewModel.syncJob
        listViewModel.syncJob = null
        if (syncJob != null) {
            listViewModel.setSyncing(false)
            syncJob.cancel()
        }
    }
    if (alertViewModel.tripId != selectedId) {
        alertViewModel.tripId = selectedId
        alertViewModel.loaded = false
    }
    paneViewModel.initialize(selectedId)
    // Apply a pending focus only when it targets the trip currently shown and nothing is being edited.
    if (pendingSelection != null && paneViewModel.isReady) {
        val currentTripKey = paneViewModel.currentTripKey()
        if (pendingSelection.tripKey == currentTripKey && !paneViewModel.hasUnsavedChanges()) {
            // Bumping focusEpoch gives observers a new value even when the same focus is applied
            // twice. The highlight and the editor are cleared before the focus is applied.
            val focusEpoch = paneViewModel.focusEpoch
            focusEpoch.longValue = focusEpoch.longValue + 1L
            paneViewModel.highlightedItem.value = null
            paneViewModel.setEditorOpen(false)
            paneViewModel.applyFocus(pendingSelection)
            paneViewModel.refreshSelection()
            // Reached only when the focus was applied, so a request that did not match is never
            // reported as consumed.
            onSelectionConsumed()
        }
    }
}
