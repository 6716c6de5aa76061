/*
 * Lays out one canvas header inside a FlowRow: a title, the trip's start date and a pluralized day
 * count, each centered vertically in the row. The date is interactive only for a public trip.
 * There a TextButton hands the canvas, view model, day list and the caller's mutable states to
 * StartDatePickerAction, and those states are passed through without being read here. A null
 * canvas still renders, with a fallback date text and a count of zero.
 */
package app.jalvenor

import android.content.Context
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import app.canvas.CanvasDays
import com.ixtanor.core.shared.DisplayFormat
import com.ixtanor.core.shared.XpCanvas

/**
 * Canvas header row: title, the start date (a button that opens the date picker when
 * [isPublicTrip] is set, plain text otherwise) and the number of trip days.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FlowRowScope.TripCanvasSection(
    isPublicTrip: Boolean,
    canvas: XpCanvas?,
    context: Context,
    detailsVm: JalvenorViewModel,
    canvasDays: CanvasDays,
    onDaySelect: MutableIntState,
    onDayFocus: MutableState<Boolean>,
    onOpenExternal: MutableIntState,
    canScrollBack: MutableIntState,
    canViewDetails: MutableIntState,
    pageState: MutableState<Boolean>,
    viewport: MutableState<Boolean>,
) {
    Text(
        text = stringResource(R.string.event_trip_canvas_title),
        modifier = Modifier.align(Alignment.CenterVertically),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
    if (isPublicTrip) {
        // The click action is a new object built from the current arguments each time this branch
        // runs.
        TextButton(
            onClick = StartDatePickerAction(
                canvas,
                detailsVm,
                canvasDays,
                onDaySelect,
                onDayFocus,
                onOpenExternal,
                canScrollBack,
                canViewDetails,
                pageState,
                viewport,
            ),
            modifier = Modifier.align(Alignment.CenterVertically).testTag("trip.startdate"),
        ) {
            TripStartDateLabel(canvas, context)
        }
    } else {
        // The first locale of the device configuration drives date formatting.
        val locale = context.resources.configuration.locales.get(0)
        // Only a start date is given and the end is null, so the text describes an open range from
        // the start date.
        val dateRange = DisplayFormat.dateRange(canvas?.startDate, null, locale)
        // When dateRange returns null, the generic trip-dates string is shown instead.
        Text(
            text = dateRange ?: stringResource(R.string.event_hero_trip_dates),
            modifier = Modifier.align(Alignment.CenterVertically),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    // The same count chooses the plural form and fills the format argument, so a missing canvas or
    // day list yields quantity 0 and a 0 in the text.
    Text(
        text = pluralStringResource(
            R.plurals.event_trip_canvas_days_count,
            canvas?.days?.size ?: 0,
            canvas?.days?.size ?: 0,
        ),
        modifier = Modifier.align(Alignment.CenterVertically),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}
