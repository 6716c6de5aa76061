/*
 * Draws one indicator in innerColor into the drawing scope passed to invoke. Its diameter is the
 * smaller of scope.S(D3_2.d) and f0.f_2.b(scope.f()), and the shape sits against the end of the
 * f0.f_2.d(scope.f()) extent.
 */
package app.trip.ui

import J.D3_2
import kotlin.jvm.internal.Lambda

/** Draws a circle when [indicatorType] is 1, otherwise a square, aligned to the end. */
class CircleIndicatorDrawer(
    val innerColor: Long,
    val indicatorType: Int,
) : Lambda<Unit>(1), Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        val scope = p1 as i0.d_2

        val diameter = minOf(scope.S(D3_2.d), f0.f_2.b(scope.f()))
        // This is half the leftover extent. For example, an extent of 24 and a diameter of 16 give
        // 4, and the shape is inset from the end by that amount.
        val offset = (f0.f_2.b(scope.f()) - diameter) / 2
        val color = innerColor

        if (indicatorType == 1) {
            val radius = diameter / 2.0f
            i0.d_2.j0(
                scope,
                color,
                radius,
                a1.d_2.d(f0.f_2.d(scope.f()) - radius - offset, f0.f_2.b(scope.f()) / 2.0f),
                null,
                120,
            )
        } else {
            i0.d_2.q(
                scope,
                color,
                a1.d_2.d(f0.f_2.d(scope.f()) - diameter - offset, (f0.f_2.b(scope.f()) - diameter) / 2.0f),
                app.canvas.P_2.o(diameter, diameter),
                0.0f,
                0,
                120,
            )
        }
    }
}
