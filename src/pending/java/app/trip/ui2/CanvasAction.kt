/*
 * Builds click callbacks for the trip screen: each function captures its arguments and returns a
 * () -> Unit that does nothing until it is invoked. The callbacks act on shared state: the capture
 * panel's request and result, the view model's noteEditJob, selectedDayId and citySuggestion, and
 * the caller's MutableState holders.
 */
package app.trip.ui2

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import app.ledger.ui.LedgerUiHelpers
import dalvorix.PageTracker
import app.jalvenor.NoteEditTrackJob
import app.jalvenor.JalvenorViewModel
import app.jalvenor.commitWheelEdit
import app.update.ExpenseViewModel
import app.update.UpdateInstaller
import com.ixtanor.core.shared.ContentKind
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpTripItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import launcher.ActivityLauncher

/** Closes the capture panel and then opens the completed capture or reopens the ledger. */
fun completionAction(
    panel: TripPanelState,
    event: CaptureEvent,
    scope: CoroutineScope,
    owner: androidx.lifecycle.O_2,
    showGrantEntrance: MutableState<Boolean>,
    sessionResponse: MutableState<Boolean>,
    sessionDone: MutableState<Boolean>,
    ledgerFeed: ExpenseViewModel,
    context: Context,
    launcher: ActivityLauncher,
    installer: UpdateInstaller,
): () -> Unit = {
    panel.request.value = null
    panel.result.value = null
    panel.setActive(false)
    if (event.stage == CaptureStage.COMPLETION) {
        // Runs after the panel has already been cleared and deactivated, and passes the finished
        // request's id along.
        LedgerUiHelpers.openCompletedCapture(
            panel, scope, owner, showGrantEntrance, sessionResponse, sessionDone, ledgerFeed, context, launcher,
            installer, event.request.id, true,
        )
    } else {
        // Any other stage only reopens the ledger, inside a coroutine, so the callback returns
        // before reopenLedger finishes.
        scope.launch { reopenLedger(ledgerFeed, panel, owner, showGrantEntrance) }
    }
}

/** Starts editing a note of [item]; on editable trips a tracking job is recorded for the edit. */
fun noteEditAction(
    dismiss: () -> Unit,
    onKeySelected: (String) -> Unit,
    noteKey: String,
    onCursorChanged: (Int) -> Unit,
    noteText: String,
    viewModel: JalvenorViewModel,
    day: XpCanvasDay,
    item: XpTripItem,
    tracker: PageTracker?,
    baseline: MutableState<String>,
    editJob: MutableState<NoteEditTrackJob?>,
): () -> Unit = {
    dismiss()
    onKeySelected(noteKey)
    onCursorChanged(noteText.length)
    baseline.value = viewModel.noteDrafts()[noteKey] ?: noteText
    val index = day.index
    val routeItemId = item.routeItemId
    val value = baseline.value
    viewModel.finishNoteEdit(viewModel.noteEditJob)
    val canvas = viewModel.currentCanvas()
    var job: NoteEditTrackJob? = null
    if (canvas?.kind == ContentKind.TRIP && viewModel.canTrack()) {
        // With no tracker the job is still recorded, with a null deferred.
        val deferred = tracker?.let {
            // UNDISPATCHED runs startEditTracking at once on the calling thread up to its first
            // suspension. Because it runs in viewModelScope, it is cancelled with the view model
            // rather than with the caller.
            viewModel.viewModelScope.async(start = CoroutineStart.UNDISPATCHED) { it.startEditTracking() }
        }
        // The baseline is the stored draft when one exists, otherwise noteText. With a draft "abc"
        // and noteText "ab", "abc" is recorded, while the cursor was set to 2.
        job = NoteEditTrackJob(index, routeItemId, value, deferred)
        // The previous job was passed to finishNoteEdit above. When the canvas is not a trackable
        // trip, noteEditJob is left as it was and only editJob becomes null.
        viewModel.noteEditJob = job
    }
    editJob.value = job
}

/** Commits the wheel edit and selects [day] with its city when the current trip is editable. */
fun daySelectAction(
    day: XpCanvasDay,
    viewModel: JalvenorViewModel,
    canvas: XpCanvas,
    tracker: PageTracker?,
    firstWheel: N.f0_2,
    editing: MutableState<Boolean>,
    secondWheel: N.f0_2,
    thirdWheel: N.f0_2,
    fourthWheel: N.f0_2,
    expanded: MutableState<Boolean>,
    cityQuery: MutableState<String>,
): () -> Unit = {
    commitWheelEdit(canvas, viewModel, tracker, firstWheel, editing, secondWheel, thirdWheel, fourthWheel, expanded)
    cityQuery.value = ""
    val dayId = day.dayId
    if (dayId != null) {
        // Cleared for any day that has an id, even when the checks below select nothing.
        viewModel.citySuggestion.value = null
        val current = viewModel.currentCanvas()
            ?.takeIf { viewModel.editingEnabled && it.kind == ContentKind.TRIP && it.canEdit && !it.isPublic }
        if (current != null) {
            // Only a day id that occurs exactly once is selected.
            val match = current.days.singleOrNull { it.dayId == dayId }
            // Two days that share the id also give null here, so neither of them is selected.
            if (match != null) {
                viewModel.selectedDayId.value = match.dayId
                // A city "  Lyon " is applied as "Lyon"; a null or blank city leaves the city text
                // untouched.
                match.city?.trim()?.takeIf { it.isNotEmpty() }?.let { viewModel.applyCityText(it) }
            }
        }
    }
}
