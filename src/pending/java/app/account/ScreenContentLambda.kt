/*
 * Content callbacks for the account screen. Kind 0 renders Q3_2.e for the scaffold state with a
 * modifier tagged "account.host.back". Any other kind renders J.z_2.b with fresh insets and wraps
 * a kind-0 instance as its content.
 */
package app.account

import J.Q3_2
import P2.O0_2

class ScreenContentLambda(@JvmField val scaffoldState: O0_2, @JvmField val kind: Int) : kotlin.jvm.functions.Function2<Any?, Any?, Any?> {
    override fun invoke(rawComposer: Any?, flags: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = rawComposer as N.p_2
                val partial = (flags as Number).toInt()
                // Work is skipped, with only Q() called, when the masked flags equal 2 and B() is
                // true. For example, flags 3 give 3 and 0xb = 3, so it renders.
                if ((partial and 0xb) != 2 || !composer.B()) {
                    val modifier = androidx.compose.ui.platform.a_2.a(Z.n_2.a, "account.host.back")
                    Q3_2.e(scaffoldState, modifier, false, null, n_2.b, composer, 196656, 28)
                } else {
                    composer.Q()
                }
                return Unit
            }
            else -> {
                val composer = rawComposer as N.p_2
                val partial = (flags as Number).toInt()
                if ((partial and 0xb) != 2 || !composer.B()) {
                    val insets = t.A_2()
                    // The nested kind-0 instance shares this scaffoldState, so the inner content
                    // is the kind-0 branch.
                    J.z_2.b(n_2.a, null, V.b_2.c(-710690107, composer, ScreenContentLambda(scaffoldState, 0)), null, 0.0f, insets, null, composer, 390, 218)
                } else {
                    composer.Q()
                }
                return Unit
            }
        }
    }
}
