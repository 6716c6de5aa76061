package components

import androidx.compose.runtime.MutableState

/**
 * The member list's toggle buttons (kind 9 the manage toggle, 10 the section's toggle): a tap flips
 * [state] and closes what [other] holds open.
 */
class StateToggleAction(
    private val state: MutableState<Boolean>,
    private val other: MutableState<Boolean>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        state.value = !state.value
        other.value = false
    }
}
