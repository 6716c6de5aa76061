/*
 * For kind 6 this turns the argument, a target day index, into an XpEdit of code 7 and submits it
 * to the detail view model. The edit carries the source day, the target day and the item's route
 * id, and the holder state is reset to null first.
 */
package app.ui

import androidx.compose.runtime.MutableState
import app.jalvenor.CanvasDetailViewModel
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpEdit
import com.ixtanor.core.shared.XpTripItem

/** Single-argument callbacks, selected by [kind]. */
@Suppress("UNCHECKED_CAST")
class CanvasLambda(
    val ownerState: Any?,
    val holder: Any?,
    val view: Any?,
    val owner: Any?,
    val kind: Int,
) : kotlin.jvm.internal.Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * Any kind other than 6 throws IllegalStateException, so an instance used here must be built
     * with kind 6.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        6 -> {
            val targetDay = (p1 as Number).toInt()
            (holder as MutableState<Any?>).value = null
            val edit = XpEdit(7)
            val day = view as XpCanvasDay?
            edit.dayIndex = if (day != null) day.index else -1
            edit.targetDayIndex = targetDay
            edit.targetId = (owner as XpTripItem).routeItemId
            (ownerState as CanvasDetailViewModel).submit(edit)
            Unit
        }
        else -> throw IllegalStateException("kind $kind is in the pending part of this class")
    }
}
