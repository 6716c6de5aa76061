/*
 * Packs the canvas, repository and list states into a no-argument callable, so the reset can be
 * passed wherever a () -> Unit is expected.
 */
package app.jalvenor

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import canvasdata.CanvasRepository
import com.ixtanor.core.shared.XpCanvas

class ResetAction(
    private val canvas: XpCanvas,
    private val tripContext: JalvenorViewModel,
    private val repository: CanvasRepository,
    private val selection: MutableIntState,
    private val visibility: MutableState<Boolean>,
    private val filter: MutableIntState,
    private val sort: MutableIntState,
    private val expanded: MutableIntState,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        commitWheelEdit(
            canvas,
            tripContext,
            repository,
            selection,
            visibility,
            filter,
            sort,
            expanded,
            loading,
        )
        // Set only after commitWheelEdit returns, so an exception there leaves the flag unchanged.
        error.value = true
    }
}
