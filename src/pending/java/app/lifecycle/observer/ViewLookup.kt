/*
 * Maps a view either to its parent view or to the FetchRoutesContinuation stored under a fixed tag
 * key, and returns null when the value has another type.
 */
package app.lifecycle.observer

import android.view.View
import kotlin.jvm.internal.Lambda

class ViewLookup(
    arity: Int,
    @JvmField val kind: Int,
) : Lambda<Any?>(arity),
    (View) -> Any? {
    override fun invoke(view: View): Any? =
        when (kind) {
            0 -> view.getParent() as? View
            else -> view.getTag(2131230837) as? FetchRoutesContinuation
        }

    companion object {
        @JvmField
        val parentLookup: ViewLookup = ViewLookup(1, 0)

        @JvmField
        val tagLookup: ViewLookup = ViewLookup(1, 1)
    }
}
