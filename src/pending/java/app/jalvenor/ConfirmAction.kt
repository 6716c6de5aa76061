/*
 * Closes a confirmation by hiding it through MapRenderer2.setVisible, calling onConfirm with
 * false, then passing reference to onCancel.
 */
package app.jalvenor

import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.PlaceShareReference
import kotlin.jvm.internal.Lambda

class ConfirmAction(
    val onConfirm: Function1<Boolean, Unit>,
    val onCancel: Function1<PlaceShareReference, Unit>?,
    val reference: PlaceShareReference,
    val visible: MutableState<Boolean>,
    val kind: Int,
) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        when (kind) {
            0 -> {
                MapRenderer2.setVisible(visible, false)
                onConfirm.invoke(false)
                // Kind 0 requires a non-null onCancel; a null one throws after the visibility
                // change and onConfirm have already run.
                onCancel!!.invoke(reference)
            }
            else -> {
                MapRenderer2.setVisible(visible, false)
                onConfirm.invoke(false)
                onCancel?.invoke(reference)
            }
        }
    }
}
