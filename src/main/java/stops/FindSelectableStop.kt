/*
 * Wraps the day's first administrative stop with this occurrence id, or gives null.
 */
package stops

import app.jalvenor.SelectableStop
import com.ixtanor.core.shared.XpCanvasDay

fun findSelectableStop(day: XpCanvasDay, occurrenceId: String): SelectableStop? =
    day.stops.firstOrNull { it.occurrenceId == occurrenceId && it.isAdministrative }
        ?.let { SelectableStop(day.dayId, it) }
