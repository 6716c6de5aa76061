/*
 * Writes a fixed value into a state chosen by kind: null, true or false. Kind 14 instead runs the
 * function held in the state, and unlisted kinds write null.
 */
package app.jalvenor

import androidx.compose.runtime.MutableState

internal class StateResetAction(private val kind: Int, private val state: MutableState<Any?>) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0, 7, 9, 10, 12, 16, 28 -> state.value = null
            1, 2, 4, 5, 18, 21, 23 -> state.value = true
            3, 6, 15, 19, 20, 22, 24, 25, 26, 27 -> state.value = false
            // Kinds 8 and 17 write false, while 11 and 13 write null.
            8, 11, 13, 17 -> {
                val fields = TripItemRows.editFields
                state.value = if (kind == 8 || kind == 17) false else null
            }
            14 -> {
                @Suppress("UNCHECKED_CAST")
                val initializer = state.value as () -> Unit
                initializer.invoke()
            }
            else -> state.value = null
        }
    }
}
