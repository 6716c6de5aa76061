/*
 * A click action that writes a fixed value into a shared state, chosen by kind: true, false, an
 * empty string or null. Because the state is typed Any?, the caller must pass a state whose real
 * type accepts that value. Kinds outside 0 to 28 fall to the else branch and write null, the same
 * as kinds 3 and 28.
 */
package app.collab

import androidx.compose.runtime.MutableState

class ResetStateAction(
    private val state: MutableState<Any?>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> state.value = true
            1 -> state.value = false
            2 -> state.value = ""
            3 -> state.value = null
            4 -> state.value = false
            5 -> state.value = true
            6 -> state.value = false
            7 -> state.value = false
            8 -> state.value = false
            9 -> state.value = ""
            10 -> state.value = false
            11 -> state.value = false
            12 -> state.value = false
            13 -> state.value = true
            14 -> state.value = true
            15 -> state.value = true
            16 -> state.value = true
            17 -> state.value = false
            18 -> state.value = false
            19 -> state.value = false
            20 -> state.value = false
            21 -> state.value = false
            22 -> state.value = false
            23 -> state.value = false
            24 -> state.value = true
            25 -> state.value = true
            26 -> state.value = true
            27 -> state.value = false
            28 -> state.value = null
            else -> state.value = null
        }
    }
}
