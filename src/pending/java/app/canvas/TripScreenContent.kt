/*
 * Two-argument lambda that casts its arguments to a composer and a changed int, then acts by kind.
 * Kind 0 calls Q3_2.e with a kind-1 TripScreenActions and TripScreenSingletons.buttonContent. Any
 * other kind calls J.z_2.b with headerContent and, through V.b_2.c, a new kind-0 TripScreenContent
 * sharing the same controller, state and navigator.
 */
package app.canvas

import J.Q3_2
import P2.O0_2
import R2.t2_2
import tripscreen.TripScreenActions

// Composable lambdas of the trip screen; any kind but 0 nests a kind-0 instance.
class TripScreenContent(
    val controller: t2_2,
    val state: TripCreateViewModel,
    val navigator: O0_2,
    val kind: Int,
) : kotlin.jvm.internal.Lambda<Any?>(2), (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as N.p_2; val changed = (p2 as Number).toInt()
        when (kind) {
            // composer.Q() runs in place of the body only when changed and 0xB is 2 and
            // composer.B() is true. For changed 6 the mask gives 2, so B() decides; for changed 4
            // it gives 0, so the body always runs.
            0 -> { if ((changed and 0xB) != 2 || !composer.B()) {
                Q3_2.e(
                    TripScreenActions(controller, state, navigator, 1),
                    androidx.compose.foundation.layout.d_2.n(Z.n_2.a, 48),
                    false,
                    null,
                    TripScreenSingletons.buttonContent,
                    composer,
                    196656,
                    28,
                )
            } else composer.Q() }
            else -> { if ((changed and 0xB) != 2 || !composer.B()) {
                J.z_2.b(
                    TripScreenSingletons.headerContent,
                    null,
                    V.b_2.c(
                        500032688, composer,
                        TripScreenContent(controller, state, navigator, 0)
                    ),
                    null,
                    0.0f,
                    null,
                    null,
                    composer,
                    390,
                    250,
                )
            } else composer.Q() }
        }
        return m3.p_2.a
    }
}
