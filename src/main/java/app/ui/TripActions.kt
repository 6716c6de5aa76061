/*
 * Packs several parameterless UI callbacks into one function object. Each instance holds a
 * receiver, two arguments and a caseIndex, and invoke casts those values to the types the selected
 * case needs before running it. The cases turn route stops and parking points into NavPoint values
 * for navigation callbacks, request navigation to a linked canvas, submit a trip-item edit through
 * CanvasDetailViewModel, start a CategoryLedgerJob and show a date picker for the expense draft.
 * Every case returns Unit. An index without a case throws IllegalStateException, and a stored
 * value of the wrong type fails at its cast.
 */
package app.ui

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.runtime.MutableState
import app.expense.ui.CategoryLedgerJob
import app.expense.ui.DateSelection
import app.expense.ui.DateSetListener
import app.expense.ui.ExpenseDraftModel
import app.jalvenor.CanvasDetailViewModel
import app.jalvenor.LinkedCanvasNavigation
import app.jalvenor.JalvenorLinkedTripFocus
import app.ledger.ui.LedgerUiHelpers
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpEdit
import com.ixtanor.core.shared.XpLedgerCategory
import com.ixtanor.core.shared.XpParkingPoint
import com.ixtanor.core.shared.XpRbStop
import com.ixtanor.core.shared.XpJalvenorTripLink
import com.ixtanor.core.shared.XpTripItem
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/** Several parameterless callbacks in one class; [caseIndex] selects which one runs. */
class TripActions(
    val receiver: Any?,
    val argument: Any?,
    val argument2: Any?,
    val caseIndex: Int,
) : () -> Any? {
    /**
     * A cast to a function type only checks its arity, so a callback with other parameter types
     * fails only when it is called.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (caseIndex) {
        // Calls the receiver with argument, which must be an Int, and only then the argument2
        // callback.
        7 -> {
            (receiver as (Any?) -> Any?).invoke(argument as Int)
            (argument2 as () -> Any?)()
            Unit
        }
        // Builds both NavPoints from each stop's route point coordinates and name and passes them
        // as one Pair; case 10 builds the same points but calls a two-argument callback with them
        // separately.
        8 -> {
            val fromStop = argument as XpRbStop
            val from = NavPoint(fromStop.routePoint.lat, fromStop.routePoint.lng, fromStop.name)
            val toStop = argument2 as XpRbStop
            val to = NavPoint(toStop.routePoint.lat, toStop.routePoint.lng, toStop.name)
            (receiver as (Any?) -> Any?).invoke(Pair(from, to))
            Unit
        }
        9 -> {
            // Replaces the state value with a NavPoint at the parking point's coordinates,
            // labelled with argument instead of anything read from the point.
            val point = receiver as XpParkingPoint
            (argument2 as MutableState<NavPoint>)
                .value = NavPoint(point.latitude, point.longitude, argument as String)
            Unit
        }
        10 -> {
            val fromStop = argument as XpRbStop
            val from = NavPoint(fromStop.routePoint.lat, fromStop.routePoint.lng, fromStop.name)
            val toStop = argument2 as XpRbStop
            val to = NavPoint(toStop.routePoint.lat, toStop.routePoint.lng, toStop.name)
            (receiver as (Any?, Any?) -> Any?).invoke(from, to)
            Unit
        }
        11 -> {
            val canvas = (receiver as XpCanvas)
            val navigation = argument2 as (Any?) -> Any?
            val link = argument as XpJalvenorTripLink
            // On a jalvenor canvas this opens the linked trip canvas with no focus. Otherwise it
            // opens the jalvenor canvas focused on the occurrence. Missing ids mean no navigation.
            if (canvas.isJalvenor()) {
                // A null tripCanvasId leaves this branch with nothing to do.
                link.tripCanvasId?.let { tripCanvasId ->
                    navigation(LinkedCanvasNavigation(tripCanvasId, null))
                }
            } else {
                val jalvenorCanvasId = link.roadCanvasId
                // dayId may be null, but both the jalvenor canvas id and the occurrence id are
                // required.
                if (jalvenorCanvasId != null && link.occurrenceId != null) {
                    val occurrenceId = link.occurrenceId!!
                    navigation(
                        LinkedCanvasNavigation(
                            jalvenorCanvasId,
                            JalvenorLinkedTripFocus(
                                jalvenorCanvasId,
                                occurrenceId,
                                link.dayId,
                            ),
                        ),
                    )
                }
            }
            Unit
        }
        13 -> {
            // Takes the selected item and clears the selection before submitting, so the selection
            // is null afterwards even if it was already empty.
            val item = (argument as MutableState<XpTripItem?>).let { selection ->
                val selected = selection.value
                selection.value = null
                selected
            }
            (receiver as CanvasDetailViewModel).submitEdit(
                XpEdit(12).apply {
                    // No day gives dayIndex -1 and no selected item gives a null targetId; the
                    // edit is still submitted.
                    dayIndex = (argument2 as XpCanvasDay?)?.index ?: -1
                    targetId = item?.routeItemId
                },
                null,
                CoroutineStart.DEFAULT,
                null,
                null,
            )
            Unit
        }
        18 -> {
            val vm = receiver as ExpenseDraftModel
            // While a submission is running the tap does nothing; the flag is read here, before
            // launch, not inside the job.
            if (!vm.submitting) {
                (argument as CoroutineScope).launch {
                    CategoryLedgerJob(vm, argument2 as XpLedgerCategory)()
                }
            }
            Unit
        }
        19 -> {
            val form = (receiver as ExpenseDraftModel).getDraft()
            val current = form.expenseDate ?: LedgerUiHelpers.todayDateText()
            // Non-numeric parts are dropped, so only text with exactly three numeric
            // dash-separated parts is used; text whose middle part is not a number keeps two
            // numbers and falls back to the current date.
            val parts = current.split("-").mapNotNull { it.toIntOrNull() }
            val parsed = if (parts.size == 3) {
                Triple(parts[0], parts[1], parts[2])
            } else {
                // Calendar months are zero-based, so 1 is added here to match the month numbering
                // of the parsed text.
                val calendar = Calendar.getInstance()
                Triple(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                )
            }
            val (year, month, day) = parsed
            // DatePickerDialog expects a zero-based month, so a parsed month 3 is passed as 2.
            DatePickerDialog(
                argument as Context,
                DateSetListener(argument2 as DateSelection),
                year,
                month - 1,
                day,
            ).show()
            Unit
        }
        else -> throw IllegalStateException("caseIndex $caseIndex is in the pending part of TripActions")
    }
}
