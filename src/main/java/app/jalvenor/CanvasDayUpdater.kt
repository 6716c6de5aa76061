package app.jalvenor

import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.XpCanvasDay

/** Day row action; [kind] 0 stores the day's city and sets the flag, otherwise stores the day id. */
class CanvasDayUpdater(
    private val kind: Int,
    private val day: XpCanvasDay?,
    private val cityState: MutableState<Any?>,
    private val dayIdState: MutableState<Any?>,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                // A null day or a null city stores an empty string.
                cityState.value = day?.city ?: ""
                dayIdState.value = true
            }
            else -> {
                cityState.value = false
                // Throws NullPointerException when day is null in this branch.
                dayIdState.value = day!!.dayId
            }
        }
    }
}
