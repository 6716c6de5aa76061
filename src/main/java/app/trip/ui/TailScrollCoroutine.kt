package app.trip.ui

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

class TailScrollCoroutine(val listState: LazyListState) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        // The target is three items before the current first visible item, or the first item.
        val index = (listState.firstVisibleItemIndex - 3).coerceAtLeast(0)
        listState.scrollToItem(index)
    }
}
