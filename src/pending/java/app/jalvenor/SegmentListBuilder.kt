/*
 * Acts as LazyListScope content: for each prepared row it adds one lazy item that renders
 * SegmentRowItem with the shared stops, labels, limit, width and callbacks.
 */
package app.jalvenor

import androidx.compose.foundation.lazy.LazyListScope
import com.ixtanor.core.shared.XpCanvasDay

class SegmentListBuilder(
    private val segments: List<SegmentRowContent>,
    private val stops: List<String>,
    private val indexMap: LinkedHashMap<Int, String>,
    private val limit: Int,
    private val maxWidth: Int?,
    private val onSelected: (XpCanvasDay) -> Unit,
    private val onDismiss: () -> Unit,
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        // Keys come from position, so rows keep their state only while the list order stays the
        // same.
        segments.forEachIndexed { index, content ->
            scope.item(key = "row-$index") {
                SegmentRowItem(
                    item = content,
                    entries = stops,
                    labels = indexMap,
                    limit = limit,
                    maxWidth = maxWidth,
                    onRowSelected = onSelected,
                    onDismiss = onDismiss,
                )
            }
        }
    }
}
