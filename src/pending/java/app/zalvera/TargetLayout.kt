package app.zalvera

import f0.d_2

/**
 * Either bound may be null; introductions are looked up by day ID.
 */
data class TargetLayout(
    val daySelector: d_2?,
    val introductionByDayID: Map<String, Introduction>,
    val currentNavigation: d_2?,
)
