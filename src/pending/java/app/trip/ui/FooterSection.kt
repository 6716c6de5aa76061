/*
 * Slot lambda that takes a composer and a flags number and passes listState.a() on. Kind 0 hands
 * it to B0_2.a.b, and any other kind hands it to v1_2.e together with a remembered J0_2 built from
 * listState.
 */
package app.trip.ui

import J.B0_2
import J.J0_2
import J.v1_2
import J.w1_2
import kotlin.jvm.internal.Lambda

/** Two slot variants driven by [listState], selected by [kind]. */
class FooterSection(
    val listState: w1_2,
    val kind: Int,
) : Lambda<Unit>(2), Function2<Any?, Any?, Unit> {

    override fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            0 -> {
                val composer = p1 as N.p_2
                // When the low two bits of the flags equal 2 (for example 2 or 6) and composer.B()
                // returns true, only composer.Q() runs.
                if (((p2 as Number).toInt() and 3) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    B0_2.a.b(
                        listState.a(),
                        432,
                        composer,
                        androidx.compose.foundation.layout.c_2.i(Z.n_2.a, v1_2.e),
                    )
                }
            }
            else -> {
                val composer = p1 as N.p_2
                if (((p2 as Number).toInt() and 3) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    val modifier = androidx.compose.foundation.layout.c_2.i(Z.n_2.a, v1_2.d)
                    val count = listState.a()
                    val invalid = composer.f(listState)
                    var rememberedValue = composer.L()
                    // A new J0_2 is built and stored through g0 when composer.f reports a
                    // listState change or L() returns N.l_2.a. Otherwise the stored instance is
                    // reused.
                    if (invalid || rememberedValue === N.l_2.a) {
                        rememberedValue = J0_2(listState, 0)
                        composer.g0(rememberedValue)
                    }
                    v1_2.e(modifier, count, rememberedValue as Function1<*, *>, composer, 6)
                }
            }
        }
    }
}
