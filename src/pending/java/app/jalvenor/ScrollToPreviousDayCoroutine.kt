package app.jalvenor

import androidx.compose.foundation.lazy.LazyListState

/**
 * Scrolls [listState] to the entry just before the day group that holds the day with [dayIndex],
 * or to the top when that group is the first entry. Does nothing when no group holds the day.
 */
suspend fun scrollToPreviousDay(
    entries: List<TimelineDisplayEntry>,
    listState: LazyListState,
    dayIndex: Int,
) {
    // Null days inside a group are skipped. The first matching group wins.
    val position = entries.indexOfFirst { entry ->
        entry is TimelineDayGroup && entry.days.any { day -> day != null && day.index == dayIndex }
    }
    if (position >= 0) {
        val previous = position - 1
        // A group at position 3 scrolls to entry 2. A group at position 0 scrolls to 0.
        listState.scrollToItem(if (previous >= 0) previous else 0)
    }
}
