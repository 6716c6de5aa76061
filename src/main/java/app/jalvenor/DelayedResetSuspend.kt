/*
 * A suspend body that waits one frame and brings the requester into view. It then clears the
 * selected day only if the view model is started and its selection version still equals the
 * captured token.
 */
package app.jalvenor

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.withFrameNanos

/**
 * 协程体：shouldReset 为假时直接返回；否则等待下一帧并调用 delayedAction，
 * 之后若 target 已启动且其计数仍等于 token，则清空选中日。
 */
@OptIn(ExperimentalFoundationApi::class)
class DelayedResetSuspend(
    private val shouldReset: Boolean,
    private val delayedAction: BringIntoViewRequester,
    private val target: CanvasDetailViewModel?,
    private val token: Long,
) {
    suspend operator fun invoke() {
        if (!shouldReset) return
        withFrameNanos { }
        delayedAction.bringIntoView(null)
        val vm = target ?: return
        if (!vm.started) return
        val refreshed = vm.selectionVersion.longValue
        // A different version means the selection changed during the wait, so the newer selection
        // is kept.
        if (token != refreshed) return
        vm.selectedDayIndexState.value = null
    }
}
