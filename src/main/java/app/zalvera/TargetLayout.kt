/*
 * Holds target rectangles, with introduction rectangles keyed by day ID and the other two
 * nullable.
 */
package app.zalvera

import androidx.compose.ui.geometry.Rect

data class TargetLayout(
    val daySelector: Rect?,
    val introductionByDayID: Map<String, Rect>,
    val currentNavigation: Rect?,
)
