/*
 * Function objects that map a canvas list item to a key: STARRED_AT yields starredAtMs, and ID
 * yields the id, or an empty string when the id is null.
 */
package app.canvas

import com.ixtanor.core.shared.XpCanvasListItem
import kotlin.jvm.internal.Lambda

class CanvasItemSelector(private val selector: Int) : Lambda<Any?>(1), Function1<XpCanvasListItem, Any?> {

    companion object {
        val STARRED_AT = CanvasItemSelector(0)
        val ID = CanvasItemSelector(1)
    }

    override fun invoke(item: XpCanvasListItem): Any? {
        return when (selector) {
            0 -> item.starredAtMs
            else -> item.id ?: ""
        }
    }
}
