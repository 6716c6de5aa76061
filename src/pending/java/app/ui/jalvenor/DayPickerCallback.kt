/*
 * Two function-object callbacks move the day view to a picked trip item or route segment. Each one
 * records the day's index through setDayIndex with the shared pending-scroll state, stores a
 * scroll key in scrollToDayKey and then selects a fixed tab. Because the state holders are passed
 * in, the composable that owns them sees every change.
 */
package app.ui.jalvenor

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpRbSegment
import com.ixtanor.core.shared.XpTripItem
import keys.itemScrollKey
import screens.segmentScrollKey
import screens.setDayIndex
import screens.setTabIndex

class DayPickerCallback(
    private val day: XpCanvasDay,
    private val pendingScroll: MutableIntState,
    private val scrollToDayKey: MutableState<String?>,
    private val selectedTabIndex: MutableIntState,
) : (XpTripItem) -> Unit {
    override fun invoke(item: XpTripItem) {
        setDayIndex(day.index, pendingScroll)
        // The key is built from both the day and the item, while the segment callback keys on the
        // segment alone.
        scrollToDayKey.value = itemScrollKey(day, item)
        setTabIndex(2, selectedTabIndex)
    }
}

class SegmentPickerCallback(
    private val day: XpCanvasDay,
    private val pendingScroll: MutableIntState,
    private val scrollToDayKey: MutableState<String?>,
    private val selectedTabIndex: MutableIntState,
) : (XpRbSegment) -> Unit {
    override fun invoke(segment: XpRbSegment) {
        setDayIndex(day.index, pendingScroll)
        scrollToDayKey.value = segmentScrollKey(segment)
        setTabIndex(3, selectedTabIndex)
    }
}
