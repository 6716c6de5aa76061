package app.jalvenor

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** The countdown's scroll back to the list item at [index]; [load] is set while it runs. */
internal fun ScrollToSegment(listState: LazyListState, index: Int, load: MutableState<Boolean>): suspend CoroutineScope.() -> Unit = {
    load.value = true
    try {
        listState.animateScrollToItem(index)
    } finally {
        load.value = false
    }
}
