/*
 * Emits the trip overview map header in a fixed order: title bar, optional passage notice, then
 * the partial-roads text. The caller's layout decides how these sit.
 */
package app.jalvenor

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
import com.ixtanor.core.shared.XpJalvenorOverviewMap

/**
 * Overview map header: a title bar, the road passage notice when [showLoading] asks for it, and a
 * notice when some route geometry is missing.
 */
class OverviewMapLayout(
    val showIndex: Boolean,
    val index: Int,
    val onPrevious: () -> Unit,
    val onNext: (() -> Unit)?,
    val showHint: Boolean,
    val showLoading: Boolean,
    val overview: XpJalvenorOverviewMap,
) {

    @Composable
    operator fun invoke() {
        val title: String
        // showIndex takes precedence and ignores index. Otherwise index is zero-based, so index 0
        // gives the day title for day 1.
        if (showIndex) {
            title = stringResource(R.string.trip_overview_title)
        } else {
            title = stringResource(R.string.trip_overview_day, index + 1)
        }
        // onNext may be null and is handed to the title bar as is.
        JalvenorHelpers.MapTitleBar(title, onPrevious, onNext, showHint, "map.overview.title")
        if (showLoading) {
            JalvenorHelpers.RoadPassageNotice()
        }
        // Any positive missingGeometryCount shows the same message; the count itself is not
        // displayed.
        if (overview.missingGeometryCount > 0) {
            val message = stringResource(R.string.trip_overview_missing_geometry)
            val style = MaterialTheme.typography.bodySmall
            val color = MaterialTheme.colorScheme.onSurfaceVariant
            Text(
                message,
                Modifier.fillMaxWidth(1.0f).padding(16.dp, 8.dp).testTag("map.overview.partialRoads"),
                color,
                style = style,
            )
        }
    }
}
