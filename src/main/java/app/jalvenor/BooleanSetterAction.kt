package app.jalvenor

import androidx.compose.runtime.MutableState

/**
 * mode 为 0 时把 flag 设为 true 并回调 true，否则设为 false 并回调 false。
 */
class BooleanSetterAction(
    private val callback: (Boolean) -> Unit,
    private val flag: MutableState<Boolean>,
    private val mode: Int,
) : () -> Unit {
    override fun invoke() {
        // The flag is set before the callback runs, so the callback sees the new value.
        flag.value = mode == 0; callback(mode == 0)
    }
}
