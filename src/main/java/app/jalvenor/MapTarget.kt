/*
 * Describes what a map view targets: an item scope, a day index, an optional segment key and a
 * notice flag.
 */
package app.jalvenor

data class MapTarget(
    val kind: ItemScope,
    val dayIndex: Int,
    val segmentKey: String? = null,
    val showsRoadPassageNotice: Boolean = false
)
