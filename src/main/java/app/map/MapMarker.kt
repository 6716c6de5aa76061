package app.map

/**
 * One place on a trip map: [index] keys its images ("place-<index>"), [label] is the badge text and
 * [name] the text beside it. [flags] and [dayIndex] are the road-book stop's, 0 where there is none.
 */
data class MapMarker(
    val index: Int,
    val label: String,
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val flags: Int = 0,
    val dayIndex: Int = 0,
)
