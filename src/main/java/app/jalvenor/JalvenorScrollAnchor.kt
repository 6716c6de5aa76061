package app.jalvenor

import androidx.compose.foundation.lazy.LazyListState

/** Scroll position in the jalvenor list: a segment key and its top offset in pixels. */
data class JalvenorScrollAnchor(
    val segmentKey: String,
    val topOffsetPx: Int,
)

/**
 * The first list item keyed under [prefix] that still reaches into the viewport, as an anchor (its
 * key without the prefix, its offset, negative when partly scrolled away); null when none is in view.
 */
fun findAnchor(listState: LazyListState, prefix: String): JalvenorScrollAnchor? {
    val item = listState.layoutInfo.visibleItemsInfo.firstOrNull {
        it.key.toString().startsWith(prefix) && it.offset + it.size > 0
    } ?: return null
    return JalvenorScrollAnchor(item.key.toString().removePrefix(prefix), item.offset)
}
