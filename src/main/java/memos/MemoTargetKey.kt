package memos

import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpRbStop

/**
 * The target id of a roadbook stop's memo edit (kind 13): the stop's occurrence id. Null when the
 * stop has none or is on no day of [days] with [dayId].
 */
fun memoTargetKey(stop: XpRbStop, dayId: String, days: List<XpCanvasDay>): String? {
    val occurrenceId = stop.occurrenceId?.takeIf { it.isNotBlank() } ?: return null
    val day = days.firstOrNull { it.dayId == dayId } ?: return null
    return occurrenceId.takeIf { id -> day.stops.any { it.occurrenceId == id } }
}
