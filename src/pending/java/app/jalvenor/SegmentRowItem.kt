/*
 * Renders one row of a day-picker list by row kind: a title, a weekday header built from entries,
 * or a row of day cells whose picks are reported and then dismiss the picker.
 */
package app.jalvenor

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixtanor.core.shared.XpCanvasDay
import daygrid.DayPickerCell
import daygrid.WeekdayHeader

@Composable
internal fun SegmentRowItem(
    item: SegmentRowContent,
    entries: List<String>,
    labels: LinkedHashMap<Int, String>,
    limit: Int,
    maxWidth: Int?,
    onRowSelected: (XpCanvasDay) -> Unit,
    onDismiss: () -> Unit,
) {
    // Any other SegmentRowContent subtype renders nothing.
    when (item) {
        is SegmentTitle -> Text(
            item.title,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            style = MaterialTheme.typography.titleSmall,
        )
        is SegmentHeaderRow -> WeekdayHeader(entries)
        is SegmentEntries -> {
            // IntrinsicSize.Min with fillMaxHeight on each box makes every slot as tall as the
            // tallest cell.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min)
                    .padding(horizontal = 12.dp),
            ) {
                // weight(1f) gives each slot an equal share: seven slots each take a seventh of
                // the width inside the 12 dp padding.
                item.days.forEach { day ->
                    Box(
                        modifier = Modifier.weight(1f).fillMaxHeight(),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Empty slots in a row carry no day.
                        if (day != null) {
                            // getValue throws NoSuchElementException if labels has no entry for
                            // the day's index; on a pick, the day is reported before onDismiss
                            // runs.
                            DayPickerCell(
                                day = day,
                                label = labels.getValue(day.index),
                                dayCount = limit,
                                maxWidth = maxWidth,
                                onSelected = { selected ->
                                    onRowSelected(selected)
                                    onDismiss()
                                },
                            )
                        }
                    }
                }
            }
        }
        else -> {}
    }
}
