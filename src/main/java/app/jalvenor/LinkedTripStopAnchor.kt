/*
 * Value pair of a list key and a stop key, equal only when both keys match.
 */
package app.jalvenor

data class LinkedTripStopAnchor(
    val listKey: String,
    val stopKey: String,
)
