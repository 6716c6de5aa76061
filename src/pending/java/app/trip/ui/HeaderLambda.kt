/*
 * Emits header content in one of two ways chosen by mode. Both ways are skipped when the low two
 * bits of changed are 2 and composer.B() returns true. Mode 0 builds a box-like layout by hand
 * from a modifier, a measure policy and the composer's local map, then passes `$timeBlockContent`
 * to N.d_2.a together with `$headerColors`.c wrapped by J.q0_2.a. Mode 1 hands the same content to
 * J.d2_2.c together with `$headerColors`.d.
 */
package app.trip.ui

// Mode 0 puts the content in a padded box with the header color provided locally;
// mode 1 hands the content to J.d2_2.c
class HeaderLambda(
    val `$headerColors`: J.X1_2,
    val `$timeBlockContent`: Function2<*, *, *>,
    val mode: Int
) : Function2<N.p_2, Int, Unit> {
    override fun invoke(composer: N.p_2, changed: Int) {
        when (mode) {
            0 -> {
                // In this case composer.Q() runs instead of the body, so none of the layout below
                // is rebuilt.
                if ((changed and 3) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    val modifier = androidx.compose.foundation.layout.c_2.n(Z.n_2.a, 0.0f, 0.0f, J.d2_2.e, 0.0f, 11)
                    val measurePolicy = t.o_2.e(Z.b_2.d, false)
                    val keyHash = composer.P
                    val localMap = composer.m()
                    val materialized = Z.a_2.c(composer, modifier)
                    val factory = y0.j_2.b
                    composer.a0()
                    // composer.O_3 selects between composer.l(factory) and composer.j0(). The same
                    // flag also forces the key-hash write below.
                    if (composer.O_3) {
                        composer.l(factory)
                    } else {
                        composer.j0()
                    }
                    N.d_2.Z(composer, measurePolicy, y0.j_2.f)
                    N.d_2.Z(composer, localMap, y0.j_2.e)
                    val setKeyHash = y0.j_2.g
                    // The key hash read at the start is passed to m.c_2.j only when O_3 is set or
                    // composer.L() returns a different value.
                    if (composer.O_3 || composer.L() != keyHash) {
                        m.c_2.j(keyHash, composer, keyHash, setKeyHash)
                    }
                    N.d_2.Z(composer, materialized, y0.j_2.d)
                    val contentColor = J.q0_2.a
                    val color = `$headerColors`.c
                    N.d_2.a(contentColor.a(g0.y_2(color)), `$timeBlockContent`, composer, 8)
                    composer.p(true)
                }
            }
            else -> {
                if ((changed and 3) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    J.d2_2.c(`$headerColors`.d, M.l_2.p, `$timeBlockContent`, composer, 48)
                }
            }
        }
    }
}
