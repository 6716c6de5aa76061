/*
 * Routes one single-argument callback to one of several behaviours chosen by kind, casting the
 * captured owner, arg and arg2 to the types that branch expects. The branches do the following:
 * select a newly added day in a canvas view model, store memo drafts, set a selected trip item,
 * launch receipt saving, open the expense editor, and record viewport measurements in a
 * PreviewState. The secondary constructors reorder their parameters so that each value lands in
 * the slot its branch casts. A value in the wrong slot fails with ClassCastException only when
 * invoke runs. Every handled branch returns Unit, and any other kind throws IllegalStateException.
 */
@file:Suppress("UNCHECKED_CAST")

package app.ui

import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.unit.IntSize
import app.zalvera.PreviewState
import java.io.File
import com.ixtanor.core.shared.XpLedgerExpense
import app.expense.ui.openExpenseEditor
import app.expense.ui.ReceiptSaveCoroutine
import app.expense.ui.ReceiptImageLoader
import app.expense.ui.LedgerViewModel
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.jalvenor.CanvasDetailViewModel
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpTripItem
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import com.ixtanor.core.shared.XpCanvas

/**
 * Single-argument lambda shared by several call sites; [kind] selects which behaviour runs,
 * the three captured values are kept in [owner], [arg] and [arg2].
 */
class DispatchLambda(
    @JvmField val owner: Any?,
    @JvmField val arg: Any?,
    @JvmField val arg2: Any?,
    @JvmField val kind: Int,
) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * Puts the length callback in owner, the view model in arg and the key in arg2, which is the
     * layout branch 14 casts.
     */
    constructor(viewModel: CanvasDetailViewModel, key: String, onLengthChange: (Int) -> Unit)
            : this(onLengthChange, viewModel, key, 14)

    /**
     * Swaps the last two parameters so the MutableState lands in arg. For kind 17, passing (scope,
     * loader, pendingFile, 17) leaves the file state in arg and the loader in arg2.
     */
    constructor(owner: Any?, arg2: Any?, state: MutableState<*>, kind: Int)
            : this(owner, state, arg2, kind)

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            9 -> {
                val updated = p1 as XpCanvas
                val viewModel = owner as CanvasDetailViewModel
                // Everything below runs only while the view model is waiting for a new day on the
                // canvas whose id was captured in arg; any other update is ignored.
                if (viewModel.awaitingNewDay && viewModel.awaitingCanvasId == arg as String?) {
                    // The day that appeared since the last update (only if exactly one is new).
                    val newDay = updated.days.singleOrNull { day ->
                        val dayId = day.dayId
                        // Known ids are read from the ObjectRef element at each call, so whoever
                        // updates that ref between calls changes which days count as new. Null or
                        // blank ids never count.
                        !(dayId == null || dayId.isBlank() ||
                            (arg2 as Ref.ObjectRef<Iterable<String?>>).element.contains(day.dayId))
                    }
                    if (newDay != null) {
                        val dayId = newDay.dayId ?: return Unit
                        // The day is looked up again by id in the view model's current canvas, so
                        // the selected index comes from that canvas and not from updated. If the
                        // current canvas has no match, or has several matches, nothing is
                        // selected.
                        val current = viewModel.currentCanvas()
                        if (current != null) {
                            val days = current.days
                            if (days != null) {
                                val match = days.singleOrNull { it.dayId == dayId }
                                if (match != null) {
                                    viewModel.selectDay(match.index)
                                    // The day number is one-based, so index 0 becomes day 1.
                                    viewModel.selectedDayNumber.value = match.index + 1
                                }
                            }
                        }
                    }
                }
                return Unit
            }
            14 -> {
                val text = p1 as String
                (arg as CanvasDetailViewModel).memoDrafts.put(arg2 as String, text)
                (owner as (Int) -> Unit).invoke(text.length)
                return Unit
            }
            16 -> {
                val item = p1 as XpTripItem
                (arg as MutableState<XpTripItem>).value = item
                // The day's index is written alongside the item, so both states change in the same
                // call.
                val index = (owner as XpCanvasDay).index
                (arg2 as MutableIntState).intValue = index
                return Unit
            }
            17 -> {
                val confirmed = p1 as Boolean
                val pendingFile = arg as MutableState<File?>
                val file = pendingFile.value
                // The pending state is cleared before the save launches. The coroutine still
                // receives the file read just above, including null if none was pending.
                pendingFile.value = null
                val save = ReceiptSaveCoroutine(arg2 as ReceiptImageLoader, confirmed, file, null)
                (owner as CoroutineScope).launch(block = save)
                return Unit
            }
            19 -> {
                val expense = p1 as XpLedgerExpense
                val expenseId = expense.id
                // Expenses that cannot be edited open read-only.
                val readOnly = !expense.canEdit
                val scope = owner as CoroutineScope
                val tripId = arg2 as String?
                openExpenseEditor(scope, arg as LedgerViewModel, tripId, expenseId, readOnly)
                return Unit
            }
            26 -> {
                val coordinates = p1 as LayoutCoordinates
                // Position and size are written to their states on every call, before and
                // regardless of the tracker checks below.
                val position = coordinates.positionInWindow()
                val offsetState = arg as MutableState<Offset>
                offsetState.value = position
                val size = coordinates.size
                (arg2 as MutableState<IntSize>).value = size
                val width = coordinates.size.width.toFloat()
                val height = coordinates.size.height.toFloat()
                val offset = offsetState.value
                val tracker = owner as PreviewState
                // Nothing is logged or stored once retired or while either side is zero or negative, so an
                // unlaid-out viewport never becomes the reference size.
                if (!tracker.retired && !(width <= 0.0F) && !(height <= 0.0F)) {
                    val lastWidth = tracker.width
                    val logger = tracker.analytics
                    // A change of more than one pixel against an earlier measurement counts as a resize.
                    if (lastWidth > 0.0F && (Math.abs(width - lastWidth) > 1.0F || Math.abs(height - tracker.height) > 1.0F)) {
                        logger.logTransition(
                            "viewport",
                            "size_changed",
                            Pair("width", width.toInt()),
                            Pair("height", height.toInt()),
                            Pair("old_width", tracker.width.toInt()),
                            Pair("old_height", tracker.height.toInt()),
                        )
                        // A resize retires the transition; the stored width, height and offset stay.
                        tracker.retire()
                    } else {
                        logger.logTransition(
                            "viewport",
                            "measured",
                            Pair("width", width.toInt()),
                            Pair("height", height.toInt()),
                        )
                        tracker.width = width
                        tracker.height = height
                        // The offset stored here is the window position written to offsetState
                        // above.
                        tracker.scrollOffset = offset
                    }
                }
                return Unit
            }
            else -> throw IllegalStateException("kind $kind is in the pending part of this class")
        }
    }
}
