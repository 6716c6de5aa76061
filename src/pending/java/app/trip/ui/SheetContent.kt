/*
 * Lambda that emits one box node and places two children inside it. The scrim from X2_2.c comes
 * first, then the sheet from X2_2.b, which receives the captured state, styling, insets and
 * content. Whether the scrim is shown is recomputed from sheetState's current value on every
 * invocation.
 */
package app.trip.ui

import J.J_2
import J.X2_2
import J.v4_2
import J.w4
import kotlin.jvm.internal.Lambda

/** Sheet content: a full-size box holding the scrim and the sheet itself. */
class SheetContent(
    val scrimColor: Long,
    val onDismiss: Function0<*>,
    val sheetState: v4_2,
    val animatable: n.c_2,
    val scope: N3.d_2,
    val onSettle: Function1<*, *>,
    val modifier: Z.n_2,
    val sheetMaxWidth: Float,
    val shape: g0.X_2,
    val containerColor: Long,
    val contentColor: Long,
    val tonalElevation: Float,
    val dragHandle: V.a_2,
    val windowInsets: Function2<*, *, *>,
    val sheetContent: V.a_2,
) : Lambda<Unit>(2), Function2<Any?, Any?, Unit> {

    override fun invoke(p1: Any?, p2: Any?) {
        val composer = p1 as N.p_2
        // Nothing is emitted when (p2 and 3) equals 2 and composer.B() is true; composer.Q() runs
        // instead.
        if (((p2 as Number).toInt() and 3) == 2 && composer.B()) {
            composer.Q()
        } else {
            val boxModifier = F0.m_2.a(t.c_2.h(androidx.compose.foundation.layout.d_2.c), false, J_2.q)
            val measurePolicy = t.o_2.e(Z.b_2.d, false)
            val compositeKeyHash = composer.P
            val localMap = composer.m()
            val materialized = Z.a_2.c(composer, boxModifier)
            val constructor = y0.j_2.b
            composer.a0()
            if (composer.O_3) {
                composer.l(constructor)
            } else {
                composer.j0()
            }
            N.d_2.Z(composer, measurePolicy, y0.j_2.f)
            N.d_2.Z(composer, localMap, y0.j_2.e)
            val setHash = y0.j_2.g
            if (composer.O_3 || composer.L() != compositeKeyHash) {
                m.c_2.j(compositeKeyHash, composer, compositeKeyHash, setHash)
            }
            N.d_2.Z(composer, materialized, y0.j_2.d)

            val sheetState = this.sheetState
            // isVisible is true for every w4 value except Hidden, for example PartiallyExpanded or
            // Expanded.
            val isVisible = (sheetState.b.h.value as w4) != w4.Hidden

            // Scrim
            X2_2.c(scrimColor, onDismiss, isVisible, composer, 0)
            // Sheet
            X2_2.b(
                animatable, scope, onDismiss, onSettle, modifier, sheetState, sheetMaxWidth, shape,
                containerColor, contentColor, tonalElevation, dragHandle, windowInsets, sheetContent, composer, 70,
            )

            // This call runs after both children, so the scrim and the sheet are emitted between
            // a0() and p(true), scrim first.
            composer.p(true)
        }
    }
}
