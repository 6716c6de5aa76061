package app.jalvenor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * Draws a full-width row with 12.0f passed as padding. The label takes the remaining width through
 * weight 1.0f, and a status text follows it whose string and color depend on active.
 */
@Composable
fun StatusRow(label: String, active: Boolean) {
    val verticalCenter = Alignment.CenterVertically
    val modifierRoot = Modifier
    val weight = 1.0f
    val rowModifier = modifierRoot.fillMaxWidth(1.0f).padding(vertical = 12.0f.dp)
    Row(rowModifier, Arrangement.Start, verticalCenter) {
        val labelStyle = MaterialTheme.typography.bodyLarge
        Text(label, Modifier.weight(weight), style = labelStyle)
        val statusTextId: Int
        // active chooses the string resource id; the color below is chosen the same way.
        if (active) {
            statusTextId = 2131623949
        } else {
            statusTextId = 2131623953
        }
        val statusText = stringResource(statusTextId)
        val statusStyle = MaterialTheme.typography.bodyMedium
        val statusColor = if (active) {
            MaterialTheme.colorScheme.onSurface
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        }
        Text(statusText, color = statusColor, style = statusStyle)
    }
}

/**
 * Draws text in the labelLarge style and the onSurfaceVariant color, with 6.0f passed as bottom
 * padding.
 */
@Composable
fun CaptionText(text: String) {
    val style = MaterialTheme.typography.labelLarge
    val color = MaterialTheme.colorScheme.onSurfaceVariant
    Text(text, Modifier.padding(bottom = 6.0f.dp), color = color, style = style)
}
