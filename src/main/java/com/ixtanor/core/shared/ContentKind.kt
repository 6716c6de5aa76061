/*
 * Maps integer codes to content kinds: from(2) gives ROAD_TRIP_ROUTE; an unlisted code such as 0
 * gives TRIP.
 */
package com.ixtanor.core.shared

enum class ContentKind(val code: Int) {
    TRIP(1),
    ROAD_TRIP_ROUTE(2);

    companion object {
        /** Unknown codes default to [TRIP]. */
        fun from(code: Int): ContentKind = values().firstOrNull { it.code == code } ?: TRIP
    }
}
