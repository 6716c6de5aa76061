package app.poster

import com.ixtanor.core.shared.XpPosterItem

/**
 * One item within a day; height covers its name and reservation text.
 */
data class ItemRow(
    val item: XpPosterItem,
    val names: List<String>,
    val reservation: List<String>,
    val transit: String?,
    val height: Float
)
