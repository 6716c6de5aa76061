/*
 * Composes the map header: a title bar that joins title and subtitle with an arrow, an optional
 * road-passage notice, and a road-unavailable message when no segment has points. Each invoke
 * reads model.segments again, so the message follows the current map data.
 */
package app.jalvenor

import app.map.MapData
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.obnerex.JalvenorHelpers

internal class RoadUnavailableOverlay(private val title: String, private val subtitle: String, private val onCancel: () -> Unit, private val onConfirm: (() -> Unit)?, private val isLoading: Boolean, private val showDivider: Boolean, private val model: MapData) {
    @Composable
    operator fun invoke() {
        JalvenorHelpers.MapTitleBar("$title → $subtitle", onCancel, onConfirm, isLoading)
        // showDivider switches the RoadPassageNotice on or off; no divider is drawn here.
        if (showDivider) JalvenorHelpers.RoadPassageNotice()
        val items = model.segments
        // The notice is shown only when no item has a road path
        if (items.all { it.points.isEmpty() }) {
            val text = stringResource(2131624329)
            val textStyle = MaterialTheme.typography.bodySmall
            val textColor = MaterialTheme.colorScheme.onSurfaceVariant
            Text(
                text,
                Modifier.fillMaxWidth(1.0f).padding(horizontal = 16.dp, vertical = 8.dp).testTag("map.roadUnavailable"),
                textColor, style = textStyle
            )
        }
    }
}
