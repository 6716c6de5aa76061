/*
 * Holds one table row: the day label, its wrapped text columns, and the vertical offsets and
 * heights that place the route, roads and metrics sections.
 */
package app.poster

data class Row(
    val dayLabel: String,
    val date: List<String>,
    val itinerary: List<String>,
    val roads: List<String>,
    val distance: List<String>,
    val duration: List<String>,
    val lodging: List<String>,
    val routeTop: Float,
    val roadsTop: Float,
    val metricsTop: Float,
    val metricsHeight: Float,
    val height: Float
)
