/*
 * Holds the other branches of ActionLambda, which packs one callback's captured values into four
 * untyped slots and picks its work by tag. Most branches close a dialog or sheet by setting a
 * MutableState and then pass the slots to a callback, view model or coroutine launched in a given
 * scope. Tag 18 moves a pending expense draft into an editor model and decides whether an
 * in-flight receipt job goes with it or gets cancelled, and tag 20 finishes a suspended consent
 * request. Any tag without its own branch runs the slider update.
 */
package app.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextRange
import androidx.core.content.FileProvider
import androidx.lifecycle.viewModelScope
import app.auth.challenge.ChallengeSource
import app.bridge.ConsentManager
import app.bridge.WechatDisclosure
import app.collab.CollabViewModel
import app.collab.DismissCollabProposal
import app.collab.LeaveCollabEffect
import app.day.TripDayBody
import app.expense.ui.DraftTextJob
import app.expense.ui.ExpenseDraftModel
import app.expense.ui.LedgerViewModel
import app.expense.ui.ReceiptScanJob
import app.expense.ui.ReceiptScanner
import app.nav.CompletionLambda
import app.packing.Analytics
import app.packing.Packing
import app.jalvenor.EditEffect
import app.jalvenor.ParkingField
import app.jalvenor.ParkingSheet
import app.jalvenor.JalvenorViewModel
import app.jalvenor.StopLinkRemovalJob
import app.routing.DispatchBand
import app.routing.ResultRouter
import app.slider.AnimatableValue
import app.slider.SliderAnimation
import app.slider.SliderSpec
import app.slider.SliderState
import app.trip.ui.HideSheetCoroutine
import app.trip.ui.OnDismissListener
import app.trip.ui.PaneLayoutMode
import app.trip.ui.ResetSheetStateCoroutine
import app.trip.ui.SelectedDateState
import app.trip.ui.SheetHolder
import app.trip.ui.SheetValue
import app.trip.ui.ShowSheetCoroutine
import app.trip.ui.StopSelectHandler
import app.ui.material.DateFormatter
import app.ui.material.FormatCache
import app.ui.material.FormatConfig
import app.ui.state.ResultCode
import app.ui.state.ValueBox
import app.view.ViewAnimator
import com.ixtanor.core.shared.ContentKind
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.LedgerFormat
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpCanvasListItem
import com.ixtanor.core.shared.XpCollabMember
import com.ixtanor.core.shared.XpCollabProposal
import com.ixtanor.core.shared.XpEdit
import com.ixtanor.core.shared.XpLedger
import com.ixtanor.core.shared.XpParkingPoint
import com.ixtanor.core.shared.XpRbStop
import com.ixtanor.core.shared.XpTripCreateSource
import java.io.File
import java.time.Instant
import java.time.ZoneId
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ActionLambda(val first: Any?, val second: Any?, val third: Any?, val fourth: Any?, val tag: Int) : Function0<Any?> {

    /**
     * Builds the tag 21 form, so callers starting the Analytics coroutine need not pass the tag.
     */
    constructor(scope: CoroutineScope, callback: (Any?) -> Unit, packing: Packing, api: CoreClientApi) : this(scope, callback, packing, api, 21)

    override fun invoke(): Any? {
        when (tag) {
            // Kinds 8, 9, 10, 11, 16 and 19 are in src/main/java.
            0 -> {
                // shared() runs only for a caller who is not signed in; the channel step below
                // runs either way.
                if (!(first as SessionGate).isSignedIn()) (second as StateMachineRef).shared()
                val code = (third as ResultCode).type
                // Result types 7 and 8 skip the challenge; any other type asks the source for a
                // channel and, when one exists, sends it a signal.
                if (code != 7 && code != 8) {
                    val challenge = (fourth as ChallengeSource).requestChannel()
                    if (challenge != null) {
                        // trySend does not suspend, so a full or closed channel drops the signal
                        // instead of blocking this callback.
                        challenge.trySend(Unit)
                    }
                }
                // This branch returns true where the others return Unit.
                return true
            }
            1 -> {
                val millis = first as Long?
                var text = ""
                if (millis != null) {
                    // The text stays empty when millis is null or the formatter yields null.
                    val formatted = DateFormatter.format(millis, (third as FormatConfig).pattern, fourth as Locale, (second as FormatCache).cache)
                    if (formatted != null) {
                        text = formatted
                    }
                }
                // Returns a new state with the cursor at the start; the structural policy means
                // writing an equal value does not trigger recomposition.
                return mutableStateOf(ValueBox(text, TextRange(0, 0)), structuralEqualityPolicy())
            }
            2 -> {
                val holder = first as SheetHolder
                val scope = second as CoroutineScope
                // An expanded sheet that also has a partially expanded anchor is collapsed: the
                // reset and the hide are launched as separate coroutines, so their order is not
                // fixed.
                if (holder.sheetState.currentValue == SheetValue.Expanded &&
                    holder.sheetState.offsets().anchors.containsKey(SheetValue.PartiallyExpanded)
                ) {
                    scope.launch(block = ResetSheetStateCoroutine(third as AnimatableValue, null))
                    scope.launch(block = HideSheetCoroutine(holder, null))
                    return Unit
                }
                // In every other case the sheet is shown, and the fourth slot's callback runs only
                // once that show job completes.
                val job = scope.launch(block = ShowSheetCoroutine(holder, null))
                job.invokeOnCompletion(CompletionLambda(fourth as () -> Unit, 1))
                return Unit
            }
            3 -> {
                (first as PaneLayoutMode).show(second as () -> Unit, third as OnDismissListener, fourth as ViewAnimator)
                return Unit
            }
            4 -> {
                // Collapses the section, fills the edit text with the point's note (empty when it
                // has none) and switches the field being edited to NOTE.
                TripDayBody.setExpanded(second as MutableState<Boolean>, false)
                (third as MutableState<String>).value = (first as XpParkingPoint).note ?: ""
                (fourth as MutableState<ParkingField>).value = ParkingField.NOTE
                return Unit
            }
            5 -> {
                (fourth as MutableState<Boolean>).value = false
                (first as (Boolean) -> Unit).invoke(false)
                (second as StopSelectHandler).invoke(third as XpRbStop, true)
                return Unit
            }
            6 -> {
                (fourth as MutableState<Boolean>).value = false
                (first as (Boolean) -> Unit).invoke(false)
                // A pending trip source is set only with a view model, an editable stop and a
                // non-null occurrence id; dayId may still be null when no day is selected.
                val vm = second as JalvenorViewModel?
                if (vm != null) {
                    val stop = third as XpRbStop
                    if (vm.canEditStop(stop)) {
                        val canvasId = vm.canvasId()
                        val occurrenceId = stop.occurrenceId
                        if (occurrenceId != null) {
                            val dayId = vm.selectedDay()?.dayId
                            vm.pendingTripSource.value = XpTripCreateSource(canvasId, occurrenceId, dayId, 1)
                        }
                    }
                }
                return Unit
            }
            7 -> {
                (third as MutableState<Boolean>).value = false
                // Both sheets close before the share callback receives the reference.
                ParkingSheet.setShown(fourth as MutableState<Boolean>, false)
                (first as (PlaceShareReference) -> Unit).invoke(second as PlaceShareReference)
                return Unit
            }
            12 -> {
                (fourth as MutableState<Boolean>).value = false
                (first as CollabViewModel).setDenied(null)
                (second as (XpCollabMember) -> Unit).invoke(third as XpCollabMember)
                return Unit
            }
            13 -> {
                val act = third as EditEffect
                val denied = fourth as MutableState<Boolean>
                (first as CoroutineScope).launch(block = LeaveCollabEffect(second as CollabViewModel, act, denied, null))
                return Unit
            }
            14 -> {
                (second as MutableState<Boolean>).value = false
                (first as CoroutineScope).launch(block = DismissCollabProposal(third as CollabViewModel, fourth as XpCollabProposal, null))
                return Unit
            }
            15 -> {
                (first as CoroutineScope).launch(block = ReceiptScanJob(second as ExpenseDraftModel, third as State<*>, fourth as ReceiptScanner, null))
                return Unit
            }
            17 -> {
                (second as MutableState<Boolean>).value = false
                (first as CoroutineScope).launch(block = DraftTextJob(fourth as ExpenseDraftModel, third as String, null))
                return Unit
            }
            18 -> {
                // Ends the draft step: the job held in third is taken out and its state cleared,
                // and the dialog is hidden whether or not a draft is pending.
                val vm = first as LedgerViewModel
                val draft = vm.pendingDraft()
                val jobState = third as MutableState<Job?>
                val value = jobState.value
                jobState.value = null
                (fourth as MutableState<Boolean>).value = false
                if (draft != null) {
                    vm.setPendingDraft(null)
                    val booksId = vm.ledgerId()
                    val members = vm.ledger()?.people ?: emptyList()
                    val editable = vm.optionsProvider.invoke()
                    val bill = vm.ledger()?.expenses?.firstOrNull { it.id == draft.expenseId }
                    // Only a new draft (no expenseId) takes over the running job; an existing
                    // expense's editor gets null.
                    val receiptJob = if (draft.expenseId == null) value else null
                    val vm2 = ExpenseDraftModel(
                        vm.api,
                        booksId,
                        draft,
                        members,
                        editable,
                        second as String?,
                        bill,
                        receiptJob
                    )
                    // A new draft is read-only when the ledger cannot be edited; an existing one
                    // is read-only when its expense is gone or is marked not editable.
                    val readOnly = if (draft.expenseId == null) {
                        !vm.canEdit()
                    } else {
                        val bill2 = vm.ledger()?.expenses?.firstOrNull { it.id == draft.expenseId }
                        bill2 == null || !bill2.canEdit
                    }
                    vm2.setReadOnly(readOnly)
                    vm.setDraftEditor(vm2)
                }
                // The job is cancelled exactly when it was not handed over: with no draft, or with
                // a draft for an existing expense. A new draft keeps it running.
                if ((draft == null || draft.expenseId != null) && value != null) {
                    value.cancel(null)
                }
                return Unit
            }
            20 -> {
                val mutableState = fourth as MutableState<Pair<*, *>?>
                val handle = mutableState.value?.second
                val continuation = first as CancellableContinuation<Unit>
                // Only the request whose continuation is still stored in the state is handled; a
                // callback for an older request finds a different handle and does nothing.
                if (handle === continuation) {
                    mutableState.value = null
                    // The state is cleared even when the continuation has already finished, so an
                    // inactive request is dropped without resume or cancel.
                    if (continuation.isActive) {
                        val manager = second as ConsentManager?
                        if (manager != null) {
                            val disclosure = third as WechatDisclosure
                            if (manager.accept(disclosure.generation, disclosure.userId, disclosure.version)) {
                                continuation.resume(Unit)
                                return Unit
                            }
                        }
                        // Reached with no manager or when accept returns false, so the waiting
                        // coroutine is cancelled instead of resumed.
                        continuation.cancel(null)
                    }
                }
                return Unit
            }
            21 -> {
                (first as CoroutineScope).launch(block = Analytics(second as (Any?) -> Unit, third as Packing, fourth as CoreClientApi, null))
                return Unit
            }
            22 -> {
                (first as ResultRouter).dispatch(second as () -> Unit, third as DispatchBand, fourth as ViewAnimator)
                return Unit
            }
            else -> {
                val sliderState = second as SliderState
                val start = first as Number
                val end = third as Number
                // Number comparison uses equals, so values must match in type as well: Int 0
                // against Float 0.0 counts as changed and restarts the animation.
                if (start != sliderState.startValue || end != sliderState.endValue) {
                    sliderState.startValue = start
                    sliderState.endValue = end
                    sliderState.animation = SliderAnimation(fourth as SliderSpec, sliderState.converter, start, end, null)
                    // Marks the owner for refresh and flags a restart so the new animation runs
                    // from the start; equal bounds leave the running animation untouched.
                    sliderState.owner.refreshNeeded.value = true
                    sliderState.finished = false
                    sliderState.restartPending = true
                }
                return Unit
            }
        }
    }
}

/**
 * Lets the tag 0 branch cast its second slot to StateMachine.
 */
private typealias StateMachineRef = app.core.state.StateMachine
