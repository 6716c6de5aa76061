package app.poster

import com.ixtanor.core.shared.XpPosterDay

/**
 * One day's content; height is the space the whole card takes.
 */
data class DayCard(
    val day: XpPosterDay,
    val titles: List<String>,
    val pill: List<String>,
    val pillWidth: Float,
    val pillHeight: Float,
    val summary: List<String>,
    val summaryInline: Boolean,
    val weather: WeatherRow?,
    val rows: ArrayList<ItemRow>,
    val height: Float
)
