/*
 * Handles a callback that takes a stop and a boolean by hiding a visibility flag and writing fresh
 * values into Compose state holders. The only constructor sets kind to 3 and stores a view model,
 * a labelling function and five state holders in the fields first to seventh. invoke casts them
 * back in that same order.
 */
package app.trip.ui

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import app.jalvenor.CanvasDetailViewModel
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpRbStop

// Several lambda bodies share this class; kind selects which one runs.
@Suppress("UNCHECKED_CAST")
class CanvasEditorContent private constructor(
    val kind: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val sixth: Any?,
    val seventh: Any?,
) : (Any?, Any?) -> Any? {

    constructor(
        canvasState: CanvasDetailViewModel,
        stopLabel: (XpRbStop) -> String,
        visibleState: MutableState<Boolean>,
        versionState: MutableLongState,
        updatedAtState: MutableState<String?>,
        flagState: MutableState<Boolean>,
        labelState: MutableState<String?>,
    ) : this(3, canvasState, stopLabel, visibleState, versionState, updatedAtState, flagState, labelState)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The when has only an else branch, so every instance runs this body whatever kind holds.
        when (kind) {
            else -> {
                val stop = p1 as XpRbStop
                val flag = p2 as Boolean
                (third as MutableState<Boolean>).value = false
                val versionState = fourth as MutableLongState
                // The counter rises by one on each call, for example from 4 to 5, so it changes
                // even when the other written values repeat.
                versionState.longValue = versionState.longValue + 1L
                val canvas: XpCanvas? = (first as CanvasDetailViewModel).currentCanvas()
                // When currentCanvas returns null, the updatedAt state is set to null rather than
                // keeping its old value.
                val updatedAt = if (canvas != null) canvas.editableUpdatedAt else null
                (fifth as MutableState<String?>).value = updatedAt
                (sixth as MutableState<Boolean>).value = flag
                val label = (second as (XpRbStop) -> String).invoke(stop)
                (seventh as MutableState<String?>).value = label
                return Unit
            }
        }
    }
}
