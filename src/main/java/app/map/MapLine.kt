package app.map

/** A straight edge drawn between two markers of a trip map. */
data class MapLine(val from: MapMarker, val to: MapMarker)
