/*
 * Applies one of several fixed pairs of state updates to two caller-owned MutableStates when
 * invoked as a no-argument callback. The pair is picked by the dismiss code given at construction.
 * Every code updates flag before dismissState, and some delegate a write to the JalvenorUi or
 * JalvenorStops helpers.
 */
package app.jalvenor

import androidx.compose.runtime.MutableState
import app.jalvenor.ui.JalvenorUi
import kotlinx.coroutines.Job

// [dismiss] selects which pair of state updates this callback applies
class ActionCallback(
    private val flag: MutableState<Any?>,
    private val dismissState: MutableState<Any?>,
    private val dismiss: Int,
) : Function0<Unit> {

    override fun invoke() {
        when (dismiss) {
            0 -> {
                setFlagValue(flag, false)
                dismissState.value = true
            }
            1 -> {
                flag.value = null
                dismissState.value = null
            }
            2 -> {
                JalvenorUi.setBooleanState(it = false, advance = flag)
                dismissState.value = ButtonKind.UPDATE
            }
            3 -> {
                JalvenorUi.setBooleanState(it = false, advance = flag)
                dismissState.value = ButtonKind.CLEAR
            }
            4 -> {
                flag.value = false
                dismissState.value = true
            }
            5 -> {
                flag.value = true
                JalvenorStops.setVisible(it = dismissState, target = true)
            }
            6 -> {
                flag.value = false
                JalvenorStops.setVisible(it = dismissState, target = false)
            }
            7 -> {
                flag.value = false
                dismissState.value = null
            }
            8 -> {
                flag.value = null
                dismissState.value = null
            }
            9 -> {
                // Code 9 toggles flag, so flag must already hold a Boolean. A null or any other
                // value makes the cast throw before either state changes.
                val current = flag.value as Boolean
                flag.value = current == false
                dismissState.value = ""
            }
            10 -> {
                flag.value = false
                // Codes 10 and 11 run the same steps: any Job stored in dismissState is cancelled
                // before the slot is cleared, so the stored job is stopped rather than just
                // dropped.
                val current = dismissState.value as Job?
                if (current != null) {
                    val j = current
                    j.cancel(cause = null)
                }
                dismissState.value = null
            }
            11 -> {
                flag.value = false
                val current2 = dismissState.value as Job?
                if (current2 != null) {
                    val j2 = current2
                    j2.cancel(cause = null)
                }
                dismissState.value = null
            }
            else -> {
                // Any code outside 0 to 11 clears both states, the same as codes 1 and 8.
                flag.value = null
                dismissState.value = null
            }
        }
    }
}
