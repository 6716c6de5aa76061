/*
 * Draws one row of a lazy list of trip links. The row holds a full-width button that passes the
 * link to onSelect and, when editable, a close button that asks the view model to remove that
 * link. The label depends on whether the canvas is a Jalvenor canvas.
 */
package app.jalvenor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpJalvenorTripLink
import java.util.ArrayList

/**
 * Renders trip link rows with an optional unlink button.
 */
internal class TripLinkItem(
    private val links: ArrayList<XpJalvenorTripLink>,
    private val editable: Boolean,
    private val canvas: XpCanvas,
    private val onSelect: (XpJalvenorTripLink) -> Unit,
    private val viewModel: CanvasDetailViewModel,
) {
    /**
     * Renders one trip-link row.
     */
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // index must be a valid position in links, so the list's item count has to match
        // links.size.
        val link = links[index]
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            OutlinedButton(
                onClick = { onSelect(link) },
                modifier = Modifier.weight(1f).heightIn(min = 48.dp),
            ) {
                // Jalvenor canvases show the trip title and others show the road title. A missing
                // title gives an empty label.
                Text(if (canvas.isJalvenor()) link.tripTitle ?: "" else link.roadTitle ?: "")
            }
            if (editable) {
                // The test tag joins the link's trip canvas id and occurrence id, so rows with
                // different id pairs get different tags.
                IconButton(
                    onClick = { viewModel.removeTripLink(link) },
                    modifier = Modifier
                        .size(48.dp)
                        .testTag("trip.links.unlink.${link.tripCanvasId}.${link.occurrenceId}"),
                ) {
                    Icon(Icons.Filled.Close, contentDescription = null)
                }
            }
        }
    }
}
