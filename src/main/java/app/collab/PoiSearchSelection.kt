/*
 * Holds one chosen place search item with an optional label and a position.
 */
package app.collab

import com.ixtanor.core.shared.XpPoiSearchItem

class PoiSearchSelection(
    val label: String?,
    val position: Int,
    val item: XpPoiSearchItem,
)
