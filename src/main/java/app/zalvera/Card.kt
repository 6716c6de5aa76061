/*
 * Bundles a card's text, optional English text, overview flag and source day indices.
 */
package app.zalvera

data class Card(
    val sourceDayIndices: List<Int>,
    val text: String,
    val overview: Boolean,
    val englishText: String?,
)
