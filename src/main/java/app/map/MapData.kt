package app.map

/**
 * What one trip map shows: the markers, the edges between them and the road segments. [key] tells
 * maps apart (a day, a point, an overview), so a map view keeps its camera only for the same key.
 */
data class MapData(
    val key: String,
    val markers: List<MapMarker>,
    val lines: List<MapLine>,
    val segments: List<RouteSegment>,
)
