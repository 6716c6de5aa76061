/*
 * Renders one route segment as a numbered label and its map, switching label text, colour and map
 * test tag when the segment is current.
 */
package app.jalvenor

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import app.ui3.JalvenorColors
import app.trip.ui.LocalAppTheme
import app.trip.ui.LocalTypography
import app.trip.ui.Text
import com.ixtanor.core.shared.XpRbSegment

@Composable
private fun SegmentRow(isCurrent: Boolean, number: Int, mapData: RouteMapData, segment: XpRbSegment) {
    val rowLabel = PlaceTaggedScreen.text(
        if (isCurrent) R.string.rb_current_segment else R.string.rb_segment_number,
        number
    )
    // Label tags always carry the number.
    Text(
        rowLabel,
        androidx.compose.foundation.layout.d_2.t(
            androidx.compose.foundation.layout.d_2.h(Modifier, 48f, 0f, 2),
            3
        ).testTag("rb.segment.number.$number"),
        if (isCurrent) JalvenorColors.highlight else LocalAppTheme.current.q,
        fontWeight = M0.k_2.h,
        style = LocalTypography.current.i
    )
    // The current row's map tag is fixed; other rows are keyed by toStop, so two segments ending
    // at the same stop get the same tag.
    val mapTag = if (isCurrent) "rb.current.map" else "rb.segment.map.${segment.toStop}"
    MapRenderer2.render(mapData, Modifier.testTag(mapTag))
}
