/*
 * Supplies the inner content of a destination button, drawn inside the caller's row; the layout
 * switches on the variant number given at construction.
 */
package app.jalvenor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.Icon
import app.ui.support.trailingChevronIcon

/**
 * Button content: variant 0 stacks label and subtitle in a column,
 * any other variant lays them out in the row followed by an arrow icon.
 */
class DestinationButtonContent(
    private val label: String,
    private val subtitle: String,
    private val variant: Int,
) {

    /**
     * Declared as a RowScope extension so the caller's row receiver is available; that receiver is
     * what makes Modifier.weight usable in the row branch, so callers must invoke it from inside a
     * row, for example via with(...).
     */
    @Composable
    operator fun RowScope.invoke() {
        if (variant == 0) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(text = label, style = MaterialTheme.typography.titleSmall)
                Text(
                    text = subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        } else {
            Text(text = label, color = MaterialTheme.colorScheme.primary)
            // Takes all leftover row width, pushing the subtitle and icon to the trailing edge.
            Spacer(modifier = Modifier.weight(1f))
            Text(text = subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Decorative chevron with no content description, so it adds nothing for screen
            // readers.
            Icon(
                imageVector = trailingChevronIcon(),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
