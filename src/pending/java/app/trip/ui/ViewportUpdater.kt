/*
 * Zero-argument action whose kind is fixed by the constructor that built it. The slot, index,
 * geomState and onClick fields hold differently typed values for each kind and are cast back on
 * invoke. Kind 0 reports a value from O1_2.c, kind 1 calls a PoiItemClickHandler after its
 * callback, and kind 2 writes a PoiSearchSelection into geomState.
 */
package app.trip.ui

import J.O1_2
import android.graphics.Rect
import android.view.View
import com.ixtanor.core.shared.XpPoiSearch
import com.ixtanor.core.shared.XpPoiSearchItem
import handlers.PoiItemClickHandler
import kotlin.jvm.internal.Lambda
import app.collab.PoiSearchSelection

/** Action with three variants selected by [kind]. */
class ViewportUpdater : Lambda<Unit>, Function0<Unit> {
    val kind: Int
    val slot: Any
    val index: Int
    val geomState: N.b0_2
    val onClick: Any

    // Kind 0: measures the visible window frame against the anchor and stores the result
    constructor(view: View, index: Int, geomState: N.b0_2, onClick: N.f0_2) : super(0) {
        kind = 0
        slot = view
        this.index = index
        this.geomState = geomState
        this.onClick = onClick
    }

    // Kind 2: stores the selected search item
    constructor(model: XpPoiSearch, index: Int, item: XpPoiSearchItem, geomState: N.b0_2) : super(0) {
        kind = 2
        slot = model
        this.index = index
        onClick = item
        this.geomState = geomState
    }

    // Kind 1: runs the callback, then reports the current search id and the index
    constructor(callback: Function0<*>, onClick: PoiItemClickHandler, index: Int, geomState: N.b0_2) : super(0) {
        kind = 1
        slot = callback
        this.onClick = onClick
        this.index = index
        this.geomState = geomState
    }

    override fun invoke() {
        when (kind) {
            0 -> {
                val decorView = (slot as View).rootView
                val displayFrame = Rect()
                decorView.getWindowVisibleDisplayFrame(displayFrame)
                val windowRect = g0.Q_2.A(displayFrame)

                // When geomState holds null, f0.d_2.e is used as the viewport. Otherwise a1.g_2.c
                // builds it from geomValue.o(0L) and the converted geomValue.D().
                val geomValue = geomState.value as w0.t_2?
                val viewportRect = if (geomValue == null) {
                    f0.d_2.e
                } else {
                    a1.g_2.c(geomValue.o(0L), a.a_2.J(geomValue.D()))
                }

                // O1_2.c combines index, the window frame filled by getWindowVisibleDisplayFrame
                // and viewportRect. The result goes to the N.f0_2 stored in onClick.
                val computed = O1_2.c(index, windowRect, viewportRect)
                (onClick as N.f0_2).g(computed)
            }
            1 -> {
                (slot as Function0<*>).invoke()
                // In this kind geomState is read as an XpPoiSearch. A null state or a null
                // searchId falls back to "", which is passed along with the index.
                val value = geomState.value as XpPoiSearch?
                val searchId = value?.searchId ?: ""
                (onClick as PoiItemClickHandler).invoke(searchId, index)
            }
            else -> {
                val value = (slot as XpPoiSearch).searchId ?: ""
                val selection = PoiSearchSelection(value, index, onClick as XpPoiSearchItem)
                geomState.value = selection
            }
        }
    }
}
