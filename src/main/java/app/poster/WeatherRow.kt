/*
 * Holds an optional weather icon, wrapped description and temperature lines, and the row height.
 */
package app.poster

data class WeatherRow(
    val icon: String?,
    val textLines: List<String>,
    val tempLines: List<String>,
    val height: Float
)
