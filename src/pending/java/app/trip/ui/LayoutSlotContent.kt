/*
 * Wraps a content function in one of four layouts, chosen by mode, as a two-argument function that
 * takes a composer object and an Int flags value. Modes 0 to 2 create a box node with a different
 * modifier for each mode, set its policy, locals, hash and modifier in that order, then invoke
 * content inside it. Any other mode passes content to k5.a together with a value built from t5.a.
 * Every mode returns Unit and skips all work when the flags and composer.B() allow it.
 */
package app.trip.ui

import J.k5
import J.l_2
import J.t5
import androidx.compose.foundation.layout.HorizontalAlignElement
import androidx.compose.foundation.layout.LayoutWeightElement
import kotlin.jvm.internal.Lambda

/**
 * mode is never checked, so any value other than 0, 1 or 2 takes the k5.a branch.
 */
class LayoutSlotContent(
    val content: Function2<Any?, Any?, Any?>,
    val mode: Int
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        when (mode) {
            0 -> {
                val composer = composerArg as N.p_2
                // The low two bits decide skipping. Flags of 2 give 2 and 3 == 2, so only
                // composer.Q() runs when composer.B() is true; flags of 0, 1 or 3 always build.
                if (((changedArg as Number).toInt() and 3) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    // Mode 0 sizes the base modifier with l_2.f and then chains a
                    // HorizontalAlignElement with Z.b_2.p through f.
                    val sized = androidx.compose.foundation.layout.c_2.i(Z.n_2.a, l_2.f)
                    val alignment = Z.b_2.p
                    val aligned = sized.f(HorizontalAlignElement(alignment))
                    // Box node wrapping the slot content
                    val boxPolicy = t.o_2.e(Z.b_2.d, false)
                    // The hash is captured before a0 and compared with composer.L() after the node
                    // step, and m.c_2.j runs only when composer.O_3 is true or the values differ.
                    val hash = composer.P
                    val locals = composer.m()
                    val materialized = Z.a_2.c(composer, aligned)
                    val nodeConstructor = y0.j_2.b
                    composer.a0()
                    // composer.O_3 chooses between passing nodeConstructor to l and calling j0,
                    // which is the same choice each box branch makes.
                    if (composer.O_3) {
                        composer.l(nodeConstructor)
                    } else {
                        composer.j0()
                    }
                    N.d_2.Z(composer, boxPolicy, y0.j_2.f)
                    N.d_2.Z(composer, locals, y0.j_2.e)
                    val setHash = y0.j_2.g
                    if (composer.O_3 || composer.L() != hash) {
                        m.c_2.j(hash, composer, hash, setHash)
                    }
                    N.d_2.Z(composer, materialized, y0.j_2.d)
                    // content always receives flags 0, never this call's changedArg. It runs after
                    // the modifier is set and before p(true).
                    content.invoke(composer, 0)
                    // p(true) matches the a0 above. Every box branch ends with this call.
                    composer.p(true)
                }
            }
            1 -> {
                val composer = composerArg as N.p_2
                if (((changedArg as Number).toInt() and 3) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    // Mode 1 uses a weight of 1.0 with the flag set to false and sizes with l_2.g
                    // instead of l_2.f, then adds the same horizontal alignment.
                    val sized = androidx.compose.foundation.layout.c_2.i(LayoutWeightElement(1.0f, false), l_2.g)
                    val alignment = Z.b_2.p
                    val aligned = sized.f(HorizontalAlignElement(alignment))
                    // Box node wrapping the slot content
                    val boxPolicy = t.o_2.e(Z.b_2.d, false)
                    val hash = composer.P
                    val locals = composer.m()
                    val materialized = Z.a_2.c(composer, aligned)
                    val nodeConstructor = y0.j_2.b
                    composer.a0()
                    if (composer.O_3) {
                        composer.l(nodeConstructor)
                    } else {
                        composer.j0()
                    }
                    N.d_2.Z(composer, boxPolicy, y0.j_2.f)
                    N.d_2.Z(composer, locals, y0.j_2.e)
                    val setHash = y0.j_2.g
                    if (composer.O_3 || composer.L() != hash) {
                        m.c_2.j(hash, composer, hash, setHash)
                    }
                    N.d_2.Z(composer, materialized, y0.j_2.d)
                    content.invoke(composer, 0)
                    composer.p(true)
                }
            }
            2 -> {
                val composer = composerArg as N.p_2
                if (((changedArg as Number).toInt() and 3) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    val f: Float = 1.0f
                    if (!(1.0f > 0.0)) {
                        val message = m.c_2.h("invalid weight ", 1.0f, "; must be greater than zero")
                        throw IllegalArgumentException(message.toString())
                    }
                    // Mode 2 uses weight 1 with the flag set to true, passed through c_2.n with
                    // four zeros and 10. Unlike modes 0 and 1, it adds no HorizontalAlignElement.
                    val padded = androidx.compose.foundation.layout.c_2.n(
                        LayoutWeightElement(if (1.0f > Float.MAX_VALUE) Float.MAX_VALUE else f, true),
                        0.0f, 0.0f, 0.0f, 0.0f, 10
                    )
                    // Box node wrapping the slot content
                    val boxPolicy = t.o_2.e(Z.b_2.d, false)
                    val hash = composer.P
                    val locals = composer.m()
                    val materialized = Z.a_2.c(composer, padded)
                    val nodeConstructor = y0.j_2.b
                    composer.a0()
                    if (composer.O_3) {
                        composer.l(nodeConstructor)
                    } else {
                        composer.j0()
                    }
                    N.d_2.Z(composer, boxPolicy, y0.j_2.f)
                    N.d_2.Z(composer, locals, y0.j_2.e)
                    val setHash = y0.j_2.g
                    if (composer.O_3 || composer.L() != hash) {
                        m.c_2.j(hash, composer, hash, setHash)
                    }
                    N.d_2.Z(composer, materialized, y0.j_2.d)
                    content.invoke(composer, 0)
                    composer.p(true)
                }
            }
            else -> {
                val composer = composerArg as N.p_2
                if (((changedArg as Number).toInt() and 3) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    // This mode creates no box. H0.O_2.a receives the t5.a result for M.u_2.d with
                    // mask 16744447, and k5.a gets that value and content.
                    k5.a(
                        H0.O_2.a(t5.a(M.u_2.d, composer), 0L, 0L, null, null, 0L, 0L, null, 16744447),
                        content,
                        composer,
                        0
                    )
                }
            }
        }
        // Every mode, skipped or not, returns Unit.
        return Unit
    }
}
