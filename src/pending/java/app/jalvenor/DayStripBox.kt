/*
 * Shows a horizontal strip of day cards beside a calendar button. The card width comes from the
 * space left after 56dp is set aside for the button and its spacer, and that width is passed to
 * DayStripRow. A LaunchedEffect scrolls the shared listState to the selected day whenever the
 * selection, the day count, the available width or dayCardWidth changes.
 */
package app.jalvenor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.trip.ui.LocalAppTheme
import com.ixtanor.core.shared.XpCanvasDay

@Composable
private fun DayStripBox(
    dayCount: Int,
    days: List<XpCanvasDay>,
    selectedIndex: Int,
    listState: LazyListState,
    dayCardWidth: Float,
    onDaySelected: (Int) -> Unit,
    calendarDate: String,
    onOpenCalendar: () -> Unit,
) {
    BoxWithConstraints {
        // 56dp is the 8dp spacer plus the 48dp button. For example, a maxWidth of 360dp leaves
        // 304dp. With 3 days each card gets (304 - 8) / 3, about 98.7dp. With 6 days each card
        // gets (304 - 16) / 4.5 = 64dp.
        val availableWidth = (maxWidth - 56.dp).coerceAtLeast(0.dp)
        // Up to four days share the width; more days show four and a half
        // cards. A card is never narrower than 48dp.
        val fitWidth = if (dayCount <= 4) {
            ((availableWidth - 4.dp * (dayCount - 1)) / dayCount).coerceAtLeast(48.dp)
        } else {
            ((availableWidth - 16.dp) / 4.5f).coerceAtLeast(48.dp)
        }

        // Brings the selected day into view when the strip changes.
        LaunchedEffect(selectedIndex, dayCount, maxWidth, dayCardWidth) {
            if (dayCount > 0) {
                // coerceIn keeps an out-of-range selectedIndex within the list. The dayCount check
                // is needed because coerceIn(0, -1) would throw for an empty strip.
                listState.scrollToItem(selectedIndex.coerceIn(0, dayCount - 1))
            }
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            LazyRow(
                modifier = Modifier.weight(1f).testTag("rb.day-strip.list"),
                state = listState,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The width is passed as a plain dp number. The dayCardWidth parameter is not used
                // for sizing; it only restarts the scroll effect.
                DayStripRow(
                    dayCount = dayCount,
                    selectedIndex = selectedIndex,
                    onDaySelected = onDaySelected,
                    dayCardWidth = fitWidth.value,
                    days = days,
                )
            }

            Spacer(modifier = Modifier.width(8.dp))

            // The button's semantics description is the calendar date text, while the icon inside
            // carries its own description for opening the calendar sheet.
            IconButton(
                onClick = onOpenCalendar,
                modifier = Modifier
                    .size(48.dp)
                    .testTag("rb.date")
                    .semantics { contentDescription = calendarDate },
            ) {
                Icon(AppIcons.CalendarToday, contentDescription = stringResource(R.string.calendar_open_sheet), tint = LocalAppTheme.current.accent, modifier = Modifier.size(22.dp))
            }
        }
    }
}
