/*
 * Pairs a poster item with its wrapped text lines, optional transit text and measured height.
 */
package app.poster

import com.ixtanor.core.shared.XpPosterItem

data class ItemRow(
    val item: XpPosterItem,
    val titleLines: List<String>,
    val reservationLines: List<String>,
    val transitText: String?,
    val height: Float
)
