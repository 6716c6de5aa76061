/*
 * An alert with one text field for a day's city. The text lives in local state seeded from city.
 * Each keystroke updates it, then calls onInput and onQuery, so the caller can track the text and
 * look up a suggestion. The suggestion comes back through the suggestion parameter as a button
 * that copies it into the field. Save calls onSave with the text and then onDismiss; cancel and
 * outside taps call only onDismiss.
 */
package app.day

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import app.jalvenor.R

/**
 * Edits the city of the day [dayText] names, starting from [city]. Typing reports the text to
 * [onInput] and asks [onQuery] for a suggestion, which a tap copies in; saving hands the text to
 * [onSave] and closes.
 */
@Composable
fun TripDayCityDialog(
    dayIndex: Int,
    dayText: String,
    suggestion: String?,
    hasCity: Boolean,
    onSave: (String) -> Unit,
    onQuery: (String) -> Unit,
    onInput: (String) -> Unit,
    onDismiss: () -> Unit,
    city: String?,
) {
    // The state is keyed on dayIndex. Opening another day reseeds it from city, but a new city
    // value for the same day does not overwrite what was typed.
    var text by remember(dayIndex) { mutableStateOf(city ?: "") }
    // Save is enabled only for non-blank text, so "" or "   " never reaches onSave.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    onSave(text)
                    onDismiss()
                },
                enabled = text.isNotBlank(),
                modifier = Modifier.testTag("trip.city.save"),
            ) {
                Text(stringResource(R.string.action_save))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) } },
        title = { Text(dayText) },
        text = {
            Column {
                // The label reads trip_city when hasCity is true, otherwise trip_city_unset.
                OutlinedTextField(
                    value = text,
                    onValueChange = {
                        text = it
                        onInput(it)
                        onQuery(it)
                    },
                    singleLine = true,
                    label = { Text(stringResource(if (hasCity) R.string.trip_city else R.string.trip_city_unset)) },
                    modifier = Modifier.testTag("trip.city.edit"),
                )
                if (suggestion != null) {
                    // Tapping the suggestion changes only the local text; it calls neither onInput
                    // nor onQuery, so the caller is not told of this change.
                    TextButton(onClick = { text = suggestion }) { Text(suggestion) }
                }
            }
        },
    )
}
