/*
 * Adds one lazy-list item per day index from zero to dayCount minus one, each a fixed-width
 * clickable row with a radio button and a day label; tapping the row or the button reports that
 * index to onDaySelected, and the caller's selectedIndex decides which button shows as selected.
 */
package app.jalvenor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixtanor.core.shared.XpCanvasDay

/** One radio card per day of the strip. */
fun LazyListScope.DayStripRow(
    dayCount: Int,
    selectedIndex: Int,
    onDaySelected: (Int) -> Unit,
    dayCardWidth: Float,
    days: List<XpCanvasDay>,
) {
    val dayIndices = (0 until dayCount).toList()
    // Each index is its own key, so items keep their identity across recomposition. The days list
    // is not read here.
    items(dayIndices, key = { it }) { idx ->
        Row(
            modifier = Modifier
                .width(dayCardWidth.dp)
                .testTag("rb.day.${idx + 1}")
                .clickable { onDaySelected(idx) },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RadioButton(
                selected = idx == selectedIndex,
                onClick = { onDaySelected(idx) },
            )
            // The label and the test tag use the one-based number, so index 0 shows as day 1 and
            // is tagged rb.day.1.
            Text(stringResource(R.string.jalvenor_day_label, (idx + 1).toString()))
        }
    }
}
