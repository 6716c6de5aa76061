/*
 * Maps a list position to a key chosen by kind: the item itself, a derived id, or null for kinds
 * not listed.
 */
package app.jalvenor

import com.ixtanor.core.shared.XpArticleTravelTarget
import com.ixtanor.core.shared.XpCanvasListItem
import com.ixtanor.core.shared.XpTripItem

internal class ItemKeySelector(private val kind: Int, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        val list: Any?
        when (kind) {
            3 -> {
                list = items[p1] as Int
                return list
            }
            5 -> {
                list = items[p1] as XpTripItem
                // Appending the position keeps keys distinct when trip items share a routeItemId,
                // e.g. r1 at 0 and 2 gives r1-0 and r1-2.
                return "${list.routeItemId}-$p1"
            }
            7 -> {
                list = items[p1] as String
                return list
            }
            10 -> {
                list = items[p1] as XpArticleTravelTarget
                return list.canvasId
            }
            12 -> {
                list = items[p1] as XpCanvasListItem
                // A null id becomes an empty string, so id-less items share one key.
                return list.id ?: ""
            }
        }
        // Other kinds still read the slot, so a bad index throws instead of returning null.
        items[p1]
        return null
    }
}
