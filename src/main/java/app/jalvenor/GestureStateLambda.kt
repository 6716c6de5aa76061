package app.jalvenor

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import app.ledger.ui2.isLocked
import app.ui.ResetOnDispose
import kotlin.jvm.internal.Lambda

/**
 * Callback over two states, selected by [mode]: mode 0 stores measured bounds relative to the rect in [source],
 * mode 1 stores the value unless [source] is locked, any other mode builds the dispose handler.
 */
class GestureStateLambda(
    @JvmField val source: MutableState<Any?>,
    @JvmField val target: MutableState<Any?>,
    @JvmField val mode: Int,
) : Lambda<Any>(1), (Any?) -> Any {

    override fun invoke(value: Any?): Any {
        when (mode) {
            0 -> {
                val bounds = (value as LayoutCoordinates).boundsInWindow()
                // Both edges are shifted by the source rect's origin, e.g. bounds
                // (110,220,150,260) with origin (100,200) give (10,20,50,60). source must hold a
                // Rect.
                val relative = Rect(
                    bounds.left - (source.value as Rect).left,
                    bounds.top - (source.value as Rect).top,
                    bounds.right - (source.value as Rect).left,
                    bounds.bottom - (source.value as Rect).top,
                )
                target.value = relative
                return Unit
            }
            1 -> {
                // While source is locked, incoming values are discarded and target keeps its last
                // value.
                if (!isLocked(source)) {
                    target.value = value
                }
                return Unit
            }
            else -> return ResetOnDispose(9, source, target)
        }
    }
}
