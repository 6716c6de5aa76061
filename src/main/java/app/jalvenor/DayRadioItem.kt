/*
 * Shows one selectable day of the day rail as a text button. The button finds its day by position
 * in the held day list and compares it with the selected day. That match picks the filled colors,
 * bold text and selected semantics flag, and a tap reports the day through the callback. The label
 * is drawn by DayButtonContent, which uses the same day value as its index into dayDates.
 */
package app.jalvenor

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * One row of the day rail: a text button for the day, highlighted when it is the selected one.
 */
private class DayRadioItem(
    private val days: List<Int>,
    private val selectedDay: Int,
    private val onDaySelected: (Int) -> Unit,
    private val railWidth: Dp,
    private val dayDates: List<String?>,
) {

    @Composable
    fun Item(index: Int) {
        // An index outside days throws here. From this line on, the day value rather than the
        // index is compared, tagged and reported.
        val day = days[index]
        val selected = day == selectedDay
        // Remembered per callback and day, so the click lambda keeps its identity across
        // recompositions until either of them changes.
        val selectDay = remember(onDaySelected, day) { { onDaySelected(day) } }
        // Remembered per selected value, so a new semantics lambda is built only when the
        // selection flips for this row.
        val markSelected: SemanticsPropertyReceiver.() -> Unit =
            remember(selected) { { this.selected = selected } }
        // The test tag adds one to the day, so day 0 is tagged "rb.day.1". The 48dp minimum height
        // applies even when the label is short.
        TextButton(
            onClick = selectDay,
            modifier = Modifier
                .widthIn(min = railWidth)
                .heightIn(min = 48.dp)
                .testTag("rb.day.${1 + day}")
                .semantics(mergeDescendants = false, properties = markSelected),
            shape = MaterialTheme.shapes.small,
            colors = ButtonDefaults.textButtonColors(
                containerColor = if (selected) {
                    MaterialTheme.colorScheme.primaryContainer
                } else {
                    Color.Transparent
                },
                contentColor = if (selected) {
                    MaterialTheme.colorScheme.onPrimaryContainer
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
            ),
            contentPadding = PaddingValues(8.dp),
        ) {
            // The day value is passed on, not the index, and dayDates is read at that day value.
            DayButtonContent(day, selected, dayDates)
        }
    }
}
