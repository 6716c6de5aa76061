/*
 * Builds three Compose pieces for the trip screens: the header of the jalvenor day view, the body
 * of the budget editing sheet and the body of the category creation sheet. The header reads the
 * given day and canvas and reports its measured height and the picker's coordinates back through
 * state holders the caller owns. It sends day selection and overview requests to
 * JalvenorViewModel. Both sheet bodies keep their input in MutableState objects from the caller,
 * and their confirm buttons pass those states, the coroutine scope and the suspend callback to
 * saveBudget or createCategory.
 */
package app.jalvenor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.R
import app.days.DayTabStrip
import app.scroll.ScrollAnchors
import app.validation.isAmountValid
import com.ixtanor.core.shared.CategoryIconNames
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpRbStop
import kotlinx.coroutines.CoroutineScope
import java.util.Locale

/**
 * Header of the jalvenor day view: day picker, route line, distance/duration summary
 * and the completed-segments counter.
 */
@Composable
internal fun DaySheetContent(
    horizontalPadding: Dp,
    headerHeight: MutableIntState,
    anchors: ScrollAnchors,
    pickerBottom: MutableState<Float>,
    day: XpCanvasDay?,
    canvas: XpCanvas?,
    vm: JalvenorViewModel,
    onAddDay: () -> Unit,
    cityOf: (XpRbStop) -> String,
    showProgress: Boolean,
) {
    // The outer column writes its full measured height in pixels to headerHeight on every size
    // change. That height covers the picker, the divider and both summary rows.
    Column(Modifier.fillMaxWidth().onSizeChanged { size -> headerHeight.intValue = size.height }) {
        // This column wraps only the day picker. After each layout its coordinates are handed to
        // anchors.update together with pickerBottom, so scroll anchoring follows the picker's
        // current position.
        Column(Modifier.fillMaxWidth().onGloballyPositioned { coordinates -> anchors.update(coordinates, pickerBottom) }) {
            // The strip and divider are composed only for a non-null day. With no day this column
            // stays empty but is still laid out and reported to anchors.
            if (day != null) {
                // A null canvas gives zero tabs and no dates. A canvas with three days gives
                // dayCount 3 and three dates, in the canvas's day order.
                val dayCount = canvas?.days?.size ?: 0
                val dates = canvas?.days?.map { it.date } ?: emptyList()
                DayTabStrip(
                    dayCount,
                    vm.selectedDayIndex,
                    vm::selectDay,
                    onAddDay,
                    Modifier.fillMaxWidth()
                        .padding(horizontal = horizontalPadding)
                        .clip(RoundedCornerShape(12.dp))
                        .background(MaterialTheme.colorScheme.surface),
                    dates,
                )
                HorizontalDivider()
            }
        }
        Column(Modifier.padding(horizontal = horizontalPadding).padding(top = 8.dp)) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Without explicit ordered cities, fall back to the cities of the non-activity stops.
                val cities = (if (day != null) {
                    // A non-empty orderedCities is always used as it is. Otherwise the stops whose
                    // role is not "ACTIVITY" are used, or every stop if all of them are
                    // activities. Blank city names are dropped, so stops resolving to "Lyon", ""
                    // and "Nice" give "Lyon → Nice".
                    day.orderedCities.ifEmpty {
                        val transitStops = day.stops.filter { it.role != "ACTIVITY" }.ifEmpty { day.stops }
                        transitStops.mapNotNull { stop -> cityOf(stop).ifBlank { null } }
                    }
                } else {
                    null
                }) ?: emptyList()
                // Both a null day and a day with no resolvable city end up with an empty list and
                // show the fixed string resource instead of a route.
                val route = if (cities.isEmpty()) {
                    stringResource(2131624516)
                } else {
                    // Cities are joined with a right arrow in list order, and repeated cities are
                    // kept.
                    cities.joinToString(" \u2192 ")
                }
                // The route text takes all the width left in the row and is cut to one ellipsized
                // line, so the overview button keeps its room.
                Text(
                    route,
                    Modifier.weight(1f),
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium,
                )
                if (day != null) {
                    // The overview button exists only when there is a day. It hands that day to
                    // vm.showDayOverview.
                    OverviewButton({ vm.showDayOverview(day) }, Modifier.testTag("rb.overview.day"), 2131624531, 2131624563)
                }
            }
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Distance and duration are only shown for days on the move.
                val distance = day?.takeIf { !it.rbStaying }?.distanceKm?.let { km ->
                    String.format(Locale.ROOT, "%.0f", km)
                }
                // Duration follows the same rbStaying gate as distance. Distance is rounded to
                // whole kilometres under Locale.ROOT whatever the device locale, so 12.6 becomes
                // "13".
                val durationMinutes = day?.takeIf { !it.rbStaying }?.durationMinutes
                // The format is chosen by which values exist: both, distance only or duration
                // only. When neither exists the summary is an empty string that still fills the
                // weighted space.
                val summary = when {
                    distance != null && durationMinutes != null -> stringResource(2131624518, distance, durationMinutes)
                    distance != null -> stringResource(2131624517, distance)
                    durationMinutes != null -> stringResource(2131624519, durationMinutes)
                    else -> ""
                }
                Text(
                    summary,
                    Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // The counter appears only when showProgress is true, the view model is not in
                // edit mode and the day has segments. It shows completedCount against
                // segments.size, for example 2 and 5.
                day?.takeIf { showProgress && !vm.isEditMode && it.segments.isNotEmpty() }?.let { progressDay ->
                    Text(
                        stringResource(2131624513, progressDay.completedCount, progressDay.segments.size),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

/**
 * Bottom sheet body for editing the trip budget.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ColumnScope.BudgetSheetContent(
    title: String,
    enabled: Boolean,
    errorMessage: MutableState<String?>,
    amountInput: MutableState<String>,
    saving: MutableState<Boolean>,
    currency: MutableState<String>,
    onDismiss: () -> Unit,
    scope: CoroutineScope,
    onSave: suspend (String, String) -> Unit,
) {
    Column(
        modifier = Modifier.padding(horizontal = 20.dp).padding(bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        // The error line is composed only while errorMessage holds a message, and it carries a
        // test tag.
        errorMessage.value?.let { message ->
            Text(
                message,
                Modifier.testTag("budget.error"),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Raw text goes straight into amountInput. The field is locked while saving or when
        // enabled is false. The decimal keyboard type only picks the keyboard and does not filter
        // what is typed.
        OutlinedTextField(
            value = amountInput.value,
            onValueChange = { amountInput.value = it },
            modifier = Modifier.fillMaxWidth().testTag("budget.amount"),
            enabled = enabled && !saving.value,
            label = { Text(stringResource(R.string.budget_amount)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
        // The currency segments get the same enabled flag and saving state, so they lock together
        // with the amount field.
        SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth().testTag("budget.currency")) {
            CurrencySegments(enabled, currency, saving)
        }
        // The validation hint only appears once something has been typed, so an empty field never
        // shows it. Whether an empty amount counts as valid is left to isAmountValid, which also
        // gates the save button.
        if (!isAmountValid(amountInput) && amountInput.value.length > 0) {
            Text(
                stringResource(2131624137),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedButton(onClick = onDismiss, modifier = Modifier.weight(1f)) {
                Text(stringResource(R.string.cancel))
            }
            // Save needs enabled, an amount that passes isAmountValid, and no save in progress.
            // The click passes the scope, every input state and both callbacks to saveBudget.
            Button(
                onClick = { saveBudget(scope, saving, onSave, onDismiss, amountInput, currency, errorMessage) },
                modifier = Modifier.weight(1f).testTag("budget.save"),
                enabled = enabled && isAmountValid(amountInput) && !saving.value,
            ) {
                Text(stringResource(R.string.save))
            }
        }
    }
}

/**
 * Bottom sheet body for creating an expense category with a name and an icon.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ColumnScope.CategorySheetContent(
    errorMessage: MutableState<String?>,
    nameInput: MutableState<String>,
    saving: MutableState<Boolean>,
    selectedIcon: MutableState<String>,
    onDismiss: () -> Unit,
    enabled: Boolean,
    scope: CoroutineScope,
    onCreate: suspend (String, String, String) -> Unit,
    tripId: String,
) {
    Column(
        modifier = Modifier.padding(horizontal = 20.dp).padding(bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Unlike the budget sheet, the title here comes from a fixed string resource, not a
        // parameter.
        Text(stringResource(2131624191), style = MaterialTheme.typography.titleMedium)
        errorMessage.value?.let { message ->
            Text(
                message,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The name field locks only while saving. It ignores enabled, which gates only the create
        // button.
        OutlinedTextField(
            value = nameInput.value,
            onValueChange = { nameInput.value = it },
            modifier = Modifier.fillMaxWidth().testTag("categories.name"),
            enabled = !saving.value,
            label = { Text(stringResource(R.string.category_name)) },
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // There is one chip per entry in CategoryIconNames.choices, labelled with the icon
            // name. A chip is selected when selectedIcon equals its entry, so no chip is selected
            // if selectedIcon matches no choice. The chips stay clickable while saving.
            for (icon in CategoryIconNames.choices) {
                FilterChip(
                    selected = selectedIcon.value == icon,
                    onClick = { selectedIcon.value = icon },
                    label = { Text(icon) },
                    modifier = Modifier.testTag("categories.icon.$icon"),
                )
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedButton(onClick = onDismiss, modifier = Modifier.weight(1f)) {
                Text(stringResource(R.string.cancel))
            }
            // Create needs only enabled and no save in progress. The name is not checked here
            // before createCategory receives it along with tripId and the selected icon.
            Button(
                onClick = {
                    createCategory(scope, saving, onCreate, onDismiss, tripId, nameInput, selectedIcon, errorMessage)
                },
                modifier = Modifier.weight(1f).testTag("categories.create"),
                enabled = enabled && !saving.value,
            ) {
                Text(stringResource(R.string.create))
            }
        }
    }
}
