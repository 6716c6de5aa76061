/*
 * Immutable value holding two ids, an optional day id and a day count.
 */
package com.ixtanor.core.shared

data class XpTripCreateSource(
    val roadCanvasId: String,
    val occurrenceId: String,
    val preferredDayId: String?,
    val dayCount: Int,
)
