/*
 * Kind 0 clears the flag and then runs the action; any other kind runs the action only while the
 * flag is false.
 */
package app.jalvenor

import androidx.compose.runtime.MutableState

internal class ResetFlagAction(private val kind: Int, private val action: () -> Unit, private val state: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> { val fields = TripItemRows.editFields; state.value = false; action() }
            else -> if (!state.value) action()
        }
    }
}
