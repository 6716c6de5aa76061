/*
 * Scrolls the trip list after a preview-mode change, or to keep a segment anchor in view. It
 * remembers the last mode in the shared stops array so that later runs can tell whether the mode
 * changed, and it holds loadingState true while scrolling.
 */
package app.jalvenor

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.CoroutineScope

/** 根据当前预览模式与路段锚点滚动路书列表 */
class ScrollToItemJob(
    private val state: String?,
    private val viewModel: CanvasDetailViewModel,
    private val stops: Array<PreviewMode>,
    private val currentStop: PreviewMode,
    private val segmentKeyOwner: JalvenorScrollAnchor?,
    private val targetKey: String?,
    private val scroller: LazyListState,
    private val jalvenor: List<String>,
    private val anchorId: String,
    private val expanded: Boolean,
    private val showLoading: MutableState<Boolean>,
    private val loadingState: MutableState<Boolean>,
    private val keyPrefix: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Skips when a non-null state is shown without loading, or whenever an overlay is open; &&
        // binds tighter than ||.
        if (state != null && !showLoading.value || viewModel.overlayState.value != null) return
        val changed = stops[0] != currentStop
        // Only stops[0] is used; it carries this run's mode forward so the next run can compare
        // against it.
        stops[0] = currentStop
        // An unchanged mode still scrolls when a segment anchor exists, unless the mode is FULL.
        if (!changed && (currentStop == PreviewMode.FULL || segmentKeyOwner == null)) return
        loadingState.value = true
        try {
            // 等待两帧，让列表完成布局后再滚动
            withFrameNanos { }
            withFrameNanos { }
            val indexOf = if (segmentKeyOwner != null) jalvenor.indexOf(keyPrefix + segmentKeyOwner.segmentKey) else -1
            if (currentStop == PreviewMode.FULL && changed && targetKey != null) {
                scroller.animateScrollToItem(jalvenor.indexOf(anchorId))
            } else if (indexOf >= 0) {
                scroller.animateScrollToItem(indexOf, -segmentKeyOwner!!.topOffsetPx)
            } else if (changed) {
                // Example: with the anchor at index 3 and expanded true, next is 5; if the list
                // has 5 or fewer keys, nothing scrolls.
                val next = jalvenor.indexOf(anchorId) + 1 + (if (expanded) 1 else 0)
                if (next < jalvenor.size) {
                    scroller.animateScrollToItem(next)
                }
            }
        } finally {
            // This runs in finally so that a cancelled frame wait or scroll does not leave the
            // loading flag stuck on.
            loadingState.value = false
        }
    }
}
