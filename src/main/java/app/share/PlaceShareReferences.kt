package app.share

import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.XpRbStop

/**
 * The place-share reference of a roadbook stop: [kind] when given (a segment's "START" or "END"),
 * else the stop's own role ("VIA", "OVERNIGHT", ...). A stop without an occurrence id or a kind
 * has none.
 */
fun placeShareReferenceOf(stop: XpRbStop, kind: String?): PlaceShareReference? {
    val occurrenceId = stop.occurrenceId?.takeIf { it.isNotBlank() } ?: return null
    val placeKind = kind ?: stop.role?.takeIf { it.isNotBlank() } ?: return null
    return PlaceShareReference(placeKind, occurrenceId = occurrenceId, routeItemId = stop.routeItemId)
}
