/*
 * Draws one row of a step list: a status marker, a label from a string resource and a trailing
 * text. Its look depends only on how itemIndex compares with currentIndex. Earlier steps show as
 * done, the current step shows a spinner, and later steps show as pending.
 */
package app.canvas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * textResId must be a valid string resource id, because stringResource resolves it during
 * composition. text is shown exactly as given.
 */
class CardStepItem(
    private val itemIndex: Int,
    private val currentIndex: Int,
    private val textResId: Int,
    private val text: String,
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        Row(
            Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Equal indices show an 18dp indeterminate spinner in place of the icon, so the marker
            // slot stays the same size as the icons.
            if (currentIndex == itemIndex) {
                CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
            } else {
                // Icon and tint share one condition: an item below the current index gives the
                // first icon in primary, above it the unchecked circle in outline.
                val icon = if (itemIndex < currentIndex) {
                    Icons.Filled.CheckCircle
                } else {
                    Icons.Filled.RadioButtonUnchecked
                }
                val tint = if (itemIndex < currentIndex) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.outline
                }
                Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = tint)
            }

            // weight(1f) lets the label fill the space left over by the marker and the trailing
            // text. Done and current steps use onSurface. For example, with currentIndex 2, steps
            // 0 to 2 are onSurface and step 3 is onSurfaceVariant.
            Text(
                stringResource(textResId),
                modifier = Modifier.weight(1.0f),
                color = if (itemIndex <= currentIndex) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Only the current step's trailing text is primary. Done and pending steps both use
            // onSurfaceVariant, unlike the label.
            Text(
                text,
                color = if (currentIndex == itemIndex) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}
