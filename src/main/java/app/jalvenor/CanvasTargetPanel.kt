package app.jalvenor

import android.content.Context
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
import androidx.compose.runtime.key
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.map.MapData
import app.map.MapDisplayOptions
import app.map.MapLine
import app.map.MapMarker
import app.map.RouteSegment
import com.ixtanor.core.shared.JalvenorOverviewScope
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpJalvenorMap
import com.ixtanor.core.shared.XpJalvenorOverviewMap
import com.ixtanor.core.shared.XpRbSegment
import com.ixtanor.core.shared.XpTripItem
import kotlinx.coroutines.CancellationException

/**
 * The map of the screen's map target, over the trip or [beside] it: the day's located stops with the edges between
 * them, or the one stop a POINT target names. Closing it drops the target; a stop with a map point
 * can be navigated to ([onNavigate] with no origin, so the map app starts from where the user is).
 */
@Composable
fun CanvasTargetPanel(
    target: MapTarget?,
    day: XpCanvasDay?,
    onNavigate: (NavPoint?, NavPoint) -> Unit,
    viewModel: CanvasDetailViewModel,
    beside: Boolean,
) {
    if (target == null) return
    if (target.kind == ItemScope.JALVENOR_ALL || target.kind == ItemScope.JALVENOR_DAY || target.kind == ItemScope.SEGMENT) {
        RoadbookMapPanel(target, day, viewModel, beside)
        return
    }
    if (day == null) return
    // A POINT target keys its stop by the stop's routeItemId.
    val item = if (target.kind == ItemScope.POINT) day.findStop(target.segmentKey ?: "") else null
    val data = remember(day, item) { dayMapData(day, item) }
    val options = remember(viewModel) { MapDisplayOptions(viewModel.savedState) }
    TargetPanelFrame(beside, viewModel::consumeMapTarget) {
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

/**
 * Over the trip, the panel fills a dialog; [beside] it (a wide or unfolded window's map pane, see
 * [FoldAwareLayout]), it is drawn in place.
 */
@Composable
private fun TargetPanelFrame(beside: Boolean, onDismiss: () -> Unit, content: @Composable () -> Unit) {
    if (beside) content() else Dialog(onDismiss, DialogProperties(usePlatformDefaultWidth = false), content)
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

/**
 * The road book's maps: the overview of the whole trip or of one day (the core's overview map: its
 * stops by ordinal and its paths), and one segment of a day (its two ends, "A" and "B", with the
 * road the core gives for it). A segment key the day doesn't hold shows nothing.
 */
@Composable
private fun RoadbookMapPanel(target: MapTarget, day: XpCanvasDay?, viewModel: CanvasDetailViewModel, beside: Boolean) {
    val canvasId = viewModel.canvasId()
    val segment = if (target.kind == ItemScope.SEGMENT) {
        day?.segments?.firstOrNull { it.segmentKey == target.segmentKey } ?: return
    } else {
        null
    }
    val overview = produceState<XpJalvenorOverviewMap?>(null, canvasId, target.kind, day?.dayId) {
        if (segment == null) {
            // The day can be null here; orEmpty keeps the scope constructible.
            val scope = if (target.kind == ItemScope.JALVENOR_ALL) JalvenorOverviewScope.All else JalvenorOverviewScope.Day(day?.dayId.orEmpty())
            value = readOrNull { viewModel.client.jalvenorOverviewMapRead(canvasId, scope) }
        }
    }.value
    val road = produceState<XpJalvenorMap?>(null, canvasId, day?.dayId, segment?.segmentKey) {
        if (segment != null && day != null) {
            value = readOrNull { viewModel.client.jalvenorMapRead(canvasId, day.dayId ?: "", segment.segmentKey ?: "") }
        }
    }.value
    val data = when {
        segment != null && day != null -> segmentMapData(day, segment, road)
        overview != null -> overviewMapData(overview, LocalContext.current)
        else -> null
    }
    val options = remember(viewModel) { MapDisplayOptions(viewModel.savedState) }
    TargetPanelFrame(beside, viewModel::consumeMapTarget) {
        Surface(Modifier.fillMaxSize().testTag("map.panel")) {
            Column(Modifier.fillMaxSize()) {
                // The header: the segment's ends with its road's notice, or the overview's title with
                // its missing-geometry notice (over an empty overview until the core's arrives); the
                // road passage notice when the target shows it.
                if (segment != null && day != null && data != null) {
                    val fromName = day.stops.getOrNull(segment.fromStop)?.name ?: ""
                    val toName = day.stops.getOrNull(segment.toStop)?.name ?: ""
                    RoadUnavailableOverlay(fromName, toName, viewModel::consumeMapTarget, null, false, target.showsRoadPassageNotice, data)()
                } else {
                    OverviewMapLayout(target.kind == ItemScope.JALVENOR_ALL, target.dayIndex, viewModel::consumeMapTarget, null, false, target.showsRoadPassageNotice, overview ?: XpJalvenorOverviewMap())()
                }
                Box(Modifier.weight(1f)) {
                    // A new key (the road arriving) is a new map view.
                    if (data != null) key(data.key) { MapDataSlot(data, options, if (segment != null) 1 else 0)() }
                }
            }
        }
    }
}

/** A failed read keeps the map as it is (null); cancellation goes on. */
private suspend fun <T> readOrNull(read: suspend () -> T): T? =
    try {
        read()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }

/**
 * The overview's stops with a map point, each marked by its ordinal (index ordinal - 1), and its
 * paths as road segments. The key is distinct per canvas, scope and day: "overview:c1:1:". On the
 * whole trip's overview (scope 1) a start, end or overnight stop is labelled so, and the others show
 * their ordinal alone.
 */
private fun overviewMapData(map: XpJalvenorOverviewMap, context: Context): MapData {
    // Only scope 1 relabels markers from their flag bits. Any other scope keeps the
    // ordinal labels.
    val dayScope = map.scope == 1
    val markers = map.stops.mapNotNull { stop ->
        stop.mapPoint.takeIf { it.has }?.let { geo ->
            MapMarker(stop.ordinal - 1, stop.ordinal.toString(), stop.name ?: "", geo.lat, geo.lng, stop.flags, stop.dayIndex)
        }
    }
    val labelled = markers.map { marker ->
        if (dayScope) {
            val flags = marker.flags
            val hasBit1 = (flags and 1) != 0
            val hasBit2 = (flags and 2) != 0
            val hasBit8 = (flags and 8) != 0
            // Both bit 1 and bit 2 take precedence over either one alone, and either
            // one takes precedence over bit 8. Bit 8 formats the day as 1-based:
            // dayIndex 0 shows as 1.
            val label = if (hasBit1 && hasBit2) {
                context.getString(2131624534)
            } else if (hasBit1) {
                context.getString(2131624533)
            } else if (hasBit2) {
                context.getString(2131624527)
            } else if (hasBit8) {
                context.getString(2131624528, marker.dayIndex + 1)
            } else {
                marker.label
            }
            // A marker with none of bits 1, 2 or 8 keeps its ordinal label and loses
            // its name.
            val name = if (!hasBit1 && !hasBit2 && !hasBit8) "" else marker.name
            MapMarker(marker.index, label, name, marker.latitude, marker.longitude, marker.flags, marker.dayIndex)
        } else {
            marker
        }
    }
    val segments = map.paths.map { path -> RouteSegment(path.segmentKey ?: "", path.points) }
    return MapData("overview:" + map.canvasId + ":" + map.scope + ":" + (map.dayId ?: ""), labelled, emptyList(), segments)
}

/**
 * A segment's two ends, "A" for its fromStop and "B" for its toStop (a stop without a map point is
 * left off), and its road: the core's points only when [road] belongs to this day and segment.
 * Example: dayId "d1", no segmentKey, stops 0 to 2, with road points gives "segment:d1:0:2:road".
 */
private fun segmentMapData(day: XpCanvasDay, segment: XpRbSegment, road: XpJalvenorMap?): MapData {
    val markers = listOf(segment.fromStop to "A", segment.toStop to "B").mapNotNull { (index, label) ->
        day.stops.getOrNull(index)?.let { stop ->
            stop.mapPoint.takeIf { it.has }?.let { geo -> MapMarker(index, label, stop.name ?: "", geo.lat, geo.lng) }
        }
    }
    val points = road?.takeIf { it.dayId == day.dayId && it.segmentKey == segment.segmentKey }?.points ?: emptyList()
    val roadSuffix = if (points.isEmpty()) "" else ":road"
    val segmentKey = segment.segmentKey ?: (segment.fromStop.toString() + ":" + segment.toStop)
    val key = "segment:" + (day.dayId ?: day.index) + ":" + segmentKey + roadSuffix
    return MapData(key, markers, emptyList(), listOf(RouteSegment(segment.segmentKey ?: "", points)))
}
