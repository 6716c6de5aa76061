/*
 * Bundles a poster day with its pre-wrapped text lines, its measured pill and card sizes, optional
 * weather and its item rows.
 */
package app.poster

import com.ixtanor.core.shared.XpPosterDay

data class DayCard(
    val day: XpPosterDay,
    val titleLines: List<String>,
    val pillLines: List<String>,
    val pillWidth: Float,
    val pillHeight: Float,
    val summary: List<String>,
    val summaryInline: Boolean,
    val weather: WeatherRow?,
    val rows: List<ItemRow>,
    val height: Float
)
