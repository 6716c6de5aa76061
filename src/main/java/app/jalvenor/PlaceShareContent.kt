/*
 * Lays out the place actions for a parking point in a flowing row that is sized from the available
 * width and the font scale. The navigate button builds and runs a TripActions when it is tapped.
 * The share button only writes the share reference into the expanded state. Both buttons are
 * disabled while busy is true.
 */
package app.jalvenor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.material3.Text
import androidx.compose.ui.res.stringResource
import app.jalvenor.ui.CompactButton
import app.ui.TripActions
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.XpParkingPoint

/**
 * The place action buttons in a flowing row: one per row when the space is narrow or the
 * font is scaled up, two otherwise. The share button only shows with a share reference.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PlaceShareContent(
    busy: Boolean,
    reference: PlaceShareReference?,
    point: XpParkingPoint,
    title: String,
    selectedPointId: MutableState<NavPoint?>,
    expanded: MutableState<PlaceShareReference?>,
) {
    // BoxWithConstraints supplies maxWidth, so the per-row choice follows the space this
    // composable is actually given.
    BoxWithConstraints {
        // At 300dp width and font scale 1.0, two buttons share a row. At 260dp, or at any width
        // with font scale 1.5, each button gets its own row.
        val perRow = if (maxWidth < 280.dp || LocalDensity.current.fontScale > 1.3f) 1 else 2
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            maxItemsInEachRow = perRow,
        ) {
            // The TripActions is created with the point, title, selected point state and the fixed
            // value 9 only when tapped, and is invoked at once. Weight 1 with fill splits a shared
            // row evenly, and a button alone in its row takes the full width.
            CompactButton(
                onClick = { TripActions(point, title, selectedPointId, 9)() },
                modifier = Modifier.weight(1f, true),
                enabled = !busy,
            ) {
                Text(stringResource(R.string.roadbook_navigate))
            }
            if (reference != null) {
                // Remembered per reference, so the lambda always captures the current reference. A
                // null reference never reaches here because the whole button is skipped.
                val onShare = remember(reference) { { expanded.value = reference } }
                CompactButton(
                    onClick = onShare,
                    modifier = Modifier.weight(1f, true).testTag("rb.parking.share"),
                    enabled = !busy,
                ) {
                    Text(stringResource(R.string.jalvenor_action_share))
                }
            }
        }
    }
}
