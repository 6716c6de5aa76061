/*
 * Renders a dialog-styled panel with a title and one radio row per ThemeMode entry, in declaration
 * order. The caller owns the current value: it passes it in as selected and learns of each choice
 * through onSelect.
 */
package app.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import app.ui3.ThemeMode

/**
 * Returns a composable lambda instead of being composable itself, so the caller can build it
 * outside composition and invoke it where the content is needed.
 */
fun ChoiceListContent(
    selected: ThemeMode,
    onSelect: (ThemeMode) -> Unit,
): @Composable () -> Unit = {
    Surface(
        shape = AlertDialogDefaults.shape,
        color = AlertDialogDefaults.containerColor,
        tonalElevation = AlertDialogDefaults.TonalElevation,
    ) {
        Column(Modifier.fillMaxWidth().padding(vertical = 16.dp)) {
            Text(
                stringResource(R.string.theme_mode_title),
                Modifier.padding(start = 24.dp, end = 24.dp, bottom = 8.dp),
                style = MaterialTheme.typography.headlineSmall,
            )
            // selectableGroup makes accessibility services treat the rows below as one radio
            // group.
            Column(Modifier.selectableGroup()) {
                // The whole row is the click target, with a radio role and a minimum height of
                // 48dp. A click anywhere on it calls onSelect with that row's mode, even when that
                // mode is already selected.
                ThemeMode.entries.forEach { mode ->
                    Row(
                        Modifier.fillMaxWidth().heightIn(min = 48.dp)
                            .selectable(selected == mode, role = Role.RadioButton, onClick = { onSelect(mode) })
                            .padding(horizontal = 24.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The onClick is null so the button does not take clicks itself and the
                        // row's selectable modifier stays the only click target.
                        RadioButton(selected == mode, null)
                        Text(stringResource(mode.labelRes), style = MaterialTheme.typography.bodyLarge)
                    }
                }
            }
        }
    }
}
