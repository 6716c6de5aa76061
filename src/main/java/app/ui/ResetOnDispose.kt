package app.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

/**
 * The dispose handler that `GestureStateLambda` builds (kind 9) over its two states: on dispose
 * the [target] value is reset to null.
 */
class ResetOnDispose(
    private val kind: Int,
    private val source: MutableState<Any?>,
    private val target: MutableState<Any?>,
) : DisposableEffectResult {
    override fun dispose() {
        target.value = null
    }
}
