/*
 * Builds the click handlers for the canvas and expense screens. Each function captures its
 * arguments and returns a () -> Unit, and nothing runs until that lambda is called. The handlers
 * change Compose MutableState values and either call the view models directly or launch work on
 * the given CoroutineScope.
 */
package app.jalvenor

import androidx.compose.runtime.MutableState
import app.expense.ui.ExpenseDraftModel
import app.expense.ui.ExpenseScreenState
import app.expense.ui.LedgerViewModel
import app.expense.ui.createManualExpense
import app.expense.ui.saveMoneyRows
import app.expense.ui.submitWithLoading
import app.ledger.ui2.requestLedgerLoad
import com.ixtanor.core.shared.XpEdit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import dalvorix.PageTracker

// Hides the dialog, applies the pending change and clears the selection when the changed item was selected.
internal fun applyPendingChangeAction(
    viewModel: CanvasViewModel,
    changedItemId: String,
    selectedItemId: String,
    onSelectItem: (String?) -> Unit,
    dialogVisible: MutableState<Boolean>,
    pendingChange: MutableState<PendingItemChange?>
): () -> Unit = {
    dialogVisible.value = false
    val change = pendingChange.value
    viewModel.applyPendingChange(change)
    pendingChange.value = null
    if (changedItemId == selectedItemId) {
        // The ids are compared by value, and the selection is cleared only after the change has
        // been applied and pendingChange reset.
        onSelectItem(null)
    }
}

/**
 * This clears pendingEdit and removes itemId from what pendingEditIds() returns, and only then
 * submits the edit with its target and change.
 */
internal fun submitEditAction(
    viewModel: CanvasViewModel,
    itemId: String,
    edit: XpEdit,
    targetId: String,
    change: PendingItemChange,
    pendingEdit: MutableState<XpEdit?>
): () -> Unit = {
    pendingEdit.value = null
    viewModel.pendingEditIds().remove(itemId)
    viewModel.submitEdit(edit, targetId, change)
}

// Starts the submission only once while a previous one is still running.
internal fun submitExpenseAction(
    submitting: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    scope: CoroutineScope,
    ledgerViewModel: LedgerViewModel,
    draft: ExpenseDraftModel,
    onSubmitted: () -> Unit
): () -> Unit = {
    if (!submitting.value) {
        // The flag is set before launching, so a second click made before the coroutine runs is
        // ignored. submitting is also passed on to submitWithLoading.
        submitting.value = true
        scope.launch {
            submitWithLoading(ledgerViewModel, draft, onSubmitted, errorMessage, submitting)
        }
    }
}

internal fun saveMoneyRowsAction(
    saving: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    saved: MutableState<Boolean>,
    scope: CoroutineScope,
    ledgerViewModel: LedgerViewModel,
    onSaved: () -> Unit
): () -> Unit = {
    scope.launch {
        // There is no guard flag here, so each call launches its own saveMoneyRows with the shared
        // saving, error and saved states.
        saveMoneyRows(ledgerViewModel, onSaved, saving, errorMessage, saved)
    }
}

// With a pending ledger the tracking job is kept for later and the open is deferred; otherwise the ledger loads now.
internal fun openLedgerAction(
    pageTracker: PageTracker?,
    screenState: ExpenseScreenState,
    scope: CoroutineScope,
    trackingJob: MutableState<Job?>,
    deferredOpen: MutableState<Boolean>,
    ledgerKey: String
): () -> Unit = {
    val job = if (pageTracker != null) {
        // UNDISPATCHED runs createManualExpense on the calling thread until its first suspension.
        // Without a tracker, no job is created.
        scope.async(start = CoroutineStart.UNDISPATCHED) { createManualExpense(pageTracker) }
    } else {
        null
    }
    if (screenState.pendingLedger() != null) {
        // The previously stored job is cancelled before it is replaced, so at most one deferred
        // tracking job is held.
        trackingJob.value?.cancel()
        trackingJob.value = job
        deferredOpen.value = true
    } else {
        // The job, which may be null, is handed to the ledger load rather than stored.
        requestLedgerLoad(scope, screenState, ledgerKey, null, false, job, 48)
    }
}

// Re-registers the holder's entry when its registry or key changed.
internal fun updateSaveableHolderAction(
    holder: W.a_2,
    saver: W.l_2,
    registry: W.i_2,
    key: String,
    value: Any?,
    inputs: Array<Any?>
): () -> Unit = {
    var entryIsOutdated = false
    if (holder.e !== registry) {
        // The registry is compared by identity and the key by equality; either change marks the
        // entry as outdated.
        holder.e = registry
        entryIsOutdated = true
    }
    if (holder.f != key) {
        holder.f = key
        entryIsOutdated = true
    }
    holder.d = saver
    holder.g = value
    holder.h = inputs
    val entry = holder.i
    if (entry != null && entryIsOutdated) {
        (entry as C1.h_2).M()
        // The entry is dropped only if one exists and the registry or key changed. The saver,
        // value and inputs are refreshed in every case.
        holder.i = null
        holder.d()
    }
}
