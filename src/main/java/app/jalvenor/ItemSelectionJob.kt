/*
 * Scrolls a lazy list to the item named by a pending scroll request. It holds a lock flag while it
 * waits, and it clears the view model's request once that request has been served.
 */
package app.jalvenor

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos

internal class ItemSelectionJob(
    private val target: JalvenorScrollRequest?,
    private val targetId: String,
    private val prefix: String,
    private val viewModel: CanvasDetailViewModel,
    private val listState: LazyListState,
    private val lockState: MutableState<Boolean>,
    private val itemsState: State<List<String>>,
) {
    suspend fun run() {
        // A null target or another day's id ends the job before the lock is set.
        if (target == null || target.dayId != targetId) return
        lockState.value = true
        try {
            // Let two frames pass before looking up the item.
            withFrameNanos { }
            withFrameNanos { }
            // Items are matched by prefix plus segment key, and indexOf returns -1 when there is
            // no match, so nothing scrolls.
            val index = itemsState.value.indexOf(prefix + target.segmentKey)
            if (index >= 0) {
                val currentRequest = viewModel.reloadState.value
                if (currentRequest?.id == target.id) {
                    listState.scrollToItem(index)
                    // The request is checked again after the suspending scroll, so a newer request
                    // that replaced it is not cleared.
                    if (viewModel.reloadState.value?.id == target.id) {
                        viewModel.reloadState.value = null
                    }
                }
            }
        } finally {
            lockState.value = false
        }
    }
}
