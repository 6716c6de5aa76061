package app.jalvenor

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.ixtanor.core.shared.DisplayFormat
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Lays out one rail row: the day name on top, its calendar date below it when known. */
@Composable
internal fun DayButtonContent(day: Int, selected: Boolean, dayDates: List<String?>) {
    // Shows the day name, and below it the date when one can be parsed.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // day is zero-based, so the label gets day + 1 and index 0 shows as the first day.
        Text(
            text = stringResource(R.string.screen_day_fmt, day + 1),
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            style = MaterialTheme.typography.bodyMedium,
        )
        // A missing or malformed date leaves the row without a date line.
        val dateLabel = remember(dayDates.getOrNull(day)) {
            // getOrNull keeps a day past the end of dayDates from throwing. The remember key is
            // the raw string, so it is only parsed again when that string changes. "MM/dd" with
            // Locale.ROOT gives digits only, e.g. March 5 becomes 03/05.
            DisplayFormat.parseDay(dayDates.getOrNull(day))
                ?.format(DateTimeFormatter.ofPattern("MM/dd", Locale.ROOT))
        }
        if (dateLabel != null) {
            Text(
                text = dateLabel,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
