/*
 * Bundles the captured arguments into a no-argument Boolean function that, on each call, delegates
 * to editorIsActive with all of them in their stored order, so the check can be passed wherever a
 * () -> Boolean is expected.
 */
package app.jalvenor

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.XpRbStop
import com.ixtanor.ui.SessionViewModel
import com.ixtanor.ui.canvas.CanvasDetailViewModel

internal class EditorActiveCheck(private val version: Long, private val occurrenceId: String, private val vm: SessionViewModel, private val tripCanvasId: String, private val viewModel: CanvasDetailViewModel, private val stopLocalIds: String, private val stop: XpRbStop, private val version2: MutableLongState, private val view: MutableState<Boolean>) : () -> Boolean {
    override fun invoke(): Boolean {
        return editorIsActive(version, occurrenceId, vm, tripCanvasId, viewModel, stopLocalIds, stop, version2, view)
    }
}
