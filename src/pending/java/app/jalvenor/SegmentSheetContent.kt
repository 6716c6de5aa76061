/*
 * Holds two private composables for the map sheets. MapLayoutHeader draws a title bar and, only
 * when no trip item is given, a one-based day subtitle. NavSheetContent forwards its arguments to
 * SegmentSheetContent with a full-size, navigation-bar-padded modifier and two fixed values, null
 * and false.
 */
package app.jalvenor

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.segment.SegmentSheetModel
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpRbSegment
import com.ixtanor.core.shared.XpJalvenorMap
import com.ixtanor.core.shared.XpTripItem

/** Header of the map layout: the title bar and, without an item, the day line. */
@Composable
private fun MapLayoutHeader(
    title: String?,
    item: XpTripItem?,
    fallbackTitle: String,
    onBack: () -> Unit,
    onClose: () -> Unit,
    enabled: Boolean,
    dayDate: String?,
    day: XpCanvasDay,
) {
    // The title is the first non-null of title, the item's name and fallbackTitle.
    SheetTitleBar(title ?: item?.name ?: fallbackTitle, onBack, onClose, enabled)
    if (item == null) {
        // Day number with the date when one is known, else the day number alone.
        val subtitle = if (!dayDate.isNullOrBlank()) {
            // day.index is zero-based, so index 2 is shown as day 3. This resource takes both the
            // number and the date; the one below takes the number alone.
            stringResource(2131624318, day.index + 1, dayDate)
        } else {
            stringResource(2131624319, day.index + 1)
        }
        Text(
            subtitle,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/** Body of the segment bottom sheet. */
@Composable
private fun NavSheetContent(
    day: XpCanvasDay,
    segment: XpRbSegment,
    onClose: () -> Unit,
    onSegmentIntent: (SegmentTransportMode) -> Unit,
    sheetModel: SegmentSheetModel,
    enabled: Boolean,
    map: XpJalvenorMap,
    onItemAction: (XpTripItem) -> Unit,
) {
    // Arguments are passed by position, so their order must follow SegmentSheetContent's parameter
    // list.
    SegmentSheetContent(
        day,
        segment,
        Modifier.fillMaxSize().navigationBarsPadding(),
        onClose,
        onSegmentIntent,
        sheetModel,
        enabled,
        map,
        null,
        false,
        onItemAction,
    )
}
