package app.poster

/**
 * icon is optional; height is the total for this row.
 */
data class WeatherRow(
    val icon: String?,
    val text: List<String>,
    val temp: List<String>,
    val height: Float
)
