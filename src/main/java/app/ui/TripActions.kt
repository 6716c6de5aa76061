package app.ui

import androidx.compose.runtime.MutableState
import app.jalvenor.CanvasDetailViewModel
import app.jalvenor.LinkedCanvasNavigation
import app.jalvenor.JalvenorLinkedTripFocus
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpEdit
import com.ixtanor.core.shared.XpParkingPoint
import com.ixtanor.core.shared.XpRbStop
import com.ixtanor.core.shared.XpJalvenorTripLink
import com.ixtanor.core.shared.XpTripItem
import kotlinx.coroutines.CoroutineStart

/** Several parameterless callbacks in one class; [caseIndex] selects which one runs. */
class TripActions(
    val receiver: Any?,
    val argument: Any?,
    val argument2: Any?,
    val caseIndex: Int,
) : () -> Any? {
    /**
     * Every branch casts receiver, argument and argument2 to the types it expects, so a caseIndex
     * paired with the wrong values fails with ClassCastException when invoked, not when
     * constructed.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (caseIndex) {
        7 -> {
            (receiver as (Any?) -> Any?).invoke(argument as Int)
            (argument2 as () -> Any?)()
            Unit
        }
        8 -> {
            val fromStop = argument as XpRbStop
            // Each stop's name becomes the label of its NavPoint. This case hands the pair to a
            // one-argument callback, and case 10 passes from and to separately.
            val from = NavPoint(fromStop.routePoint.lat, fromStop.routePoint.lng, fromStop.name)
            val toStop = argument2 as XpRbStop
            val to = NavPoint(toStop.routePoint.lat, toStop.routePoint.lng, toStop.name)
            (receiver as (Any?) -> Any?).invoke(Pair(from, to))
            Unit
        }
        9 -> {
            // The label comes from argument, not from the parking point.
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
            // The selection is read and cleared in one step, so the edit below uses the value held
            // before clearing.
            val item = (argument as MutableState<XpTripItem?>).let { selection ->
                val selected = selection.value
                selection.value = null
                selected
            }
            (receiver as CanvasDetailViewModel).submitEdit(
                XpEdit(12).apply {
                    // -1 stands for no day when argument2 is null.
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
        else -> throw IllegalStateException("caseIndex $caseIndex is in the pending part of TripActions")
    }
}
