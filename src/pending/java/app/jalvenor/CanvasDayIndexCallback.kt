/*
 * Two function objects bound to a CanvasDetailViewModel: one forwards a chosen day index to
 * switchDay, and the other is a DisposableEffect body whose disposal cancels the pending leave.
 */
package app.jalvenor

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

private class CanvasDayIndexCallback(
    private val viewModel: CanvasDetailViewModel,
) : (Int) -> Unit {
    override fun invoke(idx: Int) {
        viewModel.switchDay(idx)
    }
}

private class DisposableScope(
    private val viewModel: CanvasDetailViewModel,
) : DisposableEffectScope.() -> DisposableEffectResult {
    override fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: DisposableEffectScope,
    ): DisposableEffectResult {
        return object : DisposableEffectResult {
            override fun dispose() {
                // Runs when the effect leaves composition or its keys change.
                viewModel.cancelPendingLeave()
            }
        }
    }
}
