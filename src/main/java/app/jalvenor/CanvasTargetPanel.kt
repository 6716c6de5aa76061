package app.jalvenor

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.map.MapData
import app.map.MapDisplayOptions
import app.map.MapLine
import app.map.MapMarker
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpTripItem

/**
 * The map of the screen's map target, over the trip: the day's located stops with the edges between
 * them, or the one stop a POINT target names. Closing it drops the target; a stop with a map point
 * can be navigated to ([onNavigate] with no origin, so the map app starts from where the user is).
 */
@Composable
fun CanvasTargetPanel(
    target: MapTarget?,
    day: XpCanvasDay?,
    onNavigate: (NavPoint?, NavPoint) -> Unit,
    viewModel: CanvasDetailViewModel,
) {
    if (target == null || day == null) return
    if (target.kind != ItemScope.DAY && target.kind != ItemScope.POINT) return
    // A POINT target keys its stop by the stop's routeItemId.
    val item = if (target.kind == ItemScope.POINT) day.findStop(target.segmentKey ?: "") else null
    val data = remember(day, item) { dayMapData(day, item) }
    val options = remember(viewModel) { MapDisplayOptions(viewModel.savedState) }
    Dialog(onDismissRequest = viewModel::consumeMapTarget, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize().testTag("map.panel")) {
            Column(Modifier.fillMaxSize()) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        item?.name ?: day.city ?: "",
                        Modifier.weight(1f).padding(16.dp),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    val point = item?.let { viewModel.navPointFor(it) }
                    if (point != null) {
                        TextButton({ onNavigate(null, point) }, Modifier.testTag("map.navigate")) {
                            Text(stringResource(R.string.trip_navigate))
                        }
                    }
                    TextButton(viewModel::consumeMapTarget, Modifier.testTag("map.close")) {
                        Text(stringResource(R.string.map_close))
                    }
                }
                Box(Modifier.weight(1f)) {
                    MapDataSlot(data, options, 0)()
                }
            }
        }
    }
}

/** The stop of this day whose routeItemId is [key]; null when the day has none. */
fun XpCanvasDay.findStop(key: String): XpTripItem? = items.firstOrNull { it.routeItemId == key }

/**
 * Map content for a day. With [item] set only that stop is shown and no edges are drawn;
 * otherwise every located stop is shown together with the day's edges between them.
 */
private fun dayMapData(day: XpCanvasDay, item: XpTripItem?): MapData {
    val indexed = if (item == null) {
        // Each stop keeps its position in day.items even when unlocated stops are dropped, so
        // labels keep the day's numbering. With three stops and the middle one unlocated, the
        // markers read "1" and "3".
        day.items.withIndex().toList()
    } else {
        // If item is not found in day.items, indexOf gives -1, which is raised to 0, so the
        // lone marker then reads "1".
        listOf(IndexedValue(day.items.indexOf(item).coerceAtLeast(0), item))
    }
    val markers = indexed.mapNotNull { (index, stop) ->
        stop.mapPoint.takeIf { it.has }?.let { geo ->
            MapMarker(index, (index + 1).toString(), stop.name ?: "", geo.lat, geo.lng)
        }
    }
    val byIndex = markers.associateBy { it.index }
    val lines = if (item != null) {
        // A single stop has no neighbour on the map, so no edges are drawn.
        emptyList()
    } else {
        // An edge is drawn only when both its fromItem and toItem resolved to a marker; edges
        // touching an unlocated stop are dropped.
        day.mapEdges.mapNotNull { edge ->
            val from = byIndex[edge.fromItem]
            val to = byIndex[edge.toItem]
            if (from != null && to != null) MapLine(from, to) else null
        }
    }
    val selection = item?.let {
        // Without a routeItemId the stop's coordinates stand in, so the key still tells stops
        // apart. Day index 3, stop 2 at 48.1,11.5 gives "day:3:2:48.1,11.5"; the whole day
        // gives "day:3:all".
        val routeItemId = it.routeItemId ?: "${it.mapPoint.lat},${it.mapPoint.lng}"
        "${day.items.indexOf(it)}:$routeItemId"
    } ?: "all"
    return MapData("day:${day.dayId ?: day.index}:$selection", markers, lines, emptyList())
}
