package app.trip.ui

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState

/** What a list's snapshot flow watches: the items of [source] now in view. */
class SourceBinding(private val source: LazyListState, private val request: Int) : () -> List<LazyListItemInfo> {
    override fun invoke(): List<LazyListItemInfo> = source.layoutInfo.visibleItemsInfo
}
