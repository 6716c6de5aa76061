/*
 * Points to a shared place by kind, with optional occurrence, route item and parking version.
 */
package com.ixtanor.core.shared

data class PlaceShareReference(
    val kind: String,
    val occurrenceId: String? = null,
    val routeItemId: String? = null,
    val parkingVersion: Long? = null,
)
