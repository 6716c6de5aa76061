package app.jalvenor

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

/** Scrolls the list to item [tripId], keeping [busy] set while scrolling. */
class RunLockedCoroutine(
    private val sync: LazyListState,
    private val tripId: Int,
    private val busy: MutableState<Boolean>,
) {
    suspend fun invoke() {
        busy.value = true
        try {
            sync.animateScrollToItem(tripId)
        } finally {
            // Runs even when the scroll is cancelled or fails, so busy never stays set.
            busy.value = false
        }
    }
}
