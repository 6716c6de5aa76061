/*
 * Renders one trip day's city either as an inline text editor or as a tappable label, and in both
 * modes follows it with a place icon button that asks the view model to open the day's city. The
 * shared expanded flag picks the mode. Tapping the label starts a city search, seeds cityText with
 * the current day's city and sets expanded. Committing the editor saves the text through
 * updateDayCity and clears the flag. The search state holders are passed through untouched to
 * searchDayCity, so the composable keeps no state of its own beyond one remembered lambda.
 */
package app.jalvenor

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.planner.DayPlanner
import app.ui.components.AppIconButton
import com.ixtanor.core.shared.CanvasDisplayText
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpCanvasDay

/** City row of a trip day: inline editor while editing, otherwise a clickable label with the day's city. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FlowRowScope.TripCityField(
    editable: Boolean,
    expanded: MutableState<Boolean>,
    cityText: MutableState<String>,
    canvas: XpCanvas,
    actions: JalvenorViewModel,
    dayPlanner: DayPlanner,
    searchQuery: N.f0_2,
    loading: MutableState<Boolean>,
    suggestions: N.f0_2,
    selectedSuggestion: N.f0_2,
    searchError: N.f0_2,
    focused: MutableState<Boolean>,
    day: XpCanvasDay,
    currentDay: XpCanvasDay,
    displayText: CanvasDisplayText,
    context: Context
) {
    // The editor needs both flags. If editable turns false while expanded is still true, the label
    // shows again with its click disabled.
    if (expanded.value && editable) {
        Box(Modifier.fillMaxWidth().heightIn(min = 32.dp)) {
            // The first lambda forwards each value to searchDayCity with the shared search state.
            // The second saves the value for day and collapses. The remembered lambda only
            // collapses, without saving.
            AppInlineTextField(
                cityText.value,
                Modifier.testTag("trip.city.edit"),
                true,
                50,
                true,
                { value: String ->
                    actions.searchDayCity(value, canvas, dayPlanner, searchQuery, loading, suggestions, selectedSuggestion, searchError, focused)
                },
                null,
                { value: String ->
                    actions.updateDayCity(day, value)
                    // Clearing the flag returns the row to the label branch on the next
                    // recomposition.
                    expanded.value = false
                },
                remember(expanded) { { expanded.value = false } }
            )
        }
    } else {
        Row(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .clip(RoundedCornerShape(6.dp))
                .clickable(enabled = editable) {
                    // The search is seeded with the same text the editor gets on the next line. A
                    // day with no city gives an empty string.
                    actions.searchDayCity(currentDay.city ?: "", canvas, dayPlanner, searchQuery, loading, suggestions, selectedSuggestion, searchError, focused)
                    cityText.value = currentDay.city ?: ""
                    // cityText is set before expanded, so the editor's first composition already
                    // shows the current city.
                    expanded.value = true
                }
                .padding(vertical = 6.dp)
                .testTag("trip.city"),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Fixed label from a string resource. The icon button below uses the same resource id
            // as its spoken description.
            Text(
                text = stringResource(2131624755),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.width(6.dp))
            // The display text's city for the day wins over the day's own city
            val city = displayText.dayCity(currentDay.dayId) ?: currentDay.city
            // When neither the display text nor the day has a city, a second string resource is
            // shown instead.
            Text(
                text = city ?: stringResource(2131624787),
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
    // This sits outside the if/else, so the button shows in both modes. It opens the city of day,
    // not currentDay.
    AppIconButton(
        { actions.openDayCity(day) },
        Modifier
            .align(Alignment.CenterVertically)
            .heightIn(min = 44.dp)
            .semantics(mergeDescendants = false) { contentDescription = context.getString(2131624755) },
        false,
        true
    ) {
        // The description is null because the button's semantics already supply one.
        Icon(Icons.Outlined.Place, contentDescription = null)
    }
}
