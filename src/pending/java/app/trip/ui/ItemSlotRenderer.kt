/*
 * Three-argument slot lambda in which kind decides how content is placed. Kind 0 passes it to
 * N4.d. Kinds 1 and 2 run identical code that opens a layout node with a t.m0_2 measure policy and
 * invokes content inside it. Any other kind invokes content with T0.e_2(0f). Every variant first
 * tests the flags in p3 and may call composer.Q() instead.
 */
package app.trip.ui

import J.N4
import kotlin.jvm.internal.Lambda

/**
 * Slot content lambda shared by several call sites; [kind] selects the variant.
 */
class ItemSlotRenderer(
    val content: V.a_2,
    val kind: Int,
) : Lambda<Unit>(3), Function3<Any?, Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (kind) {
            // Hands the content to N4
            0 -> {
                p1 as t.t_2
                val composer = p2 as N.p_2
                // Mask 0x11 keeps bits 0 and 4, so only values with bit 4 set and bit 0 clear
                // reach the composer.B() check. For example, 16 and 18 qualify.
                if (((p3 as Number).toInt() and 0x11) == 16 && composer.B()) {
                    composer.Q()
                } else {
                    N4.d(content, composer, 0)
                }
            }
            // Emits a row layout node and renders the content inside it
            1 -> {
                p1 as t.o0_2
                val composer = p2 as N.p_2
                val changed = (p3 as Number).toInt()
                // Mask 0x51 adds bit 6 to that test, so 16 qualifies but 80 does not.
                if ((changed and 0x51) == 16 && composer.B()) {
                    composer.Q()
                } else {
                    val arrangement = t.k_2.g(6)
                    val alignment = Z.b_2.n
                    val modifier = Z.n_2.a
                    val measurePolicy = t.m0_2.b(arrangement, alignment, composer, 54)
                    val compositeKeyHash = composer.P
                    val localMap = composer.m()
                    val materialized = Z.a_2.c(composer, modifier)
                    val constructor = y0.j_2.b
                    composer.a0()
                    // When composer.O_3 is true, the node is created from y0.j_2.b through l;
                    // otherwise j0 is called. The N.d_2.Z calls that follow pass measurePolicy,
                    // localMap and materialized with the keys y0.j_2.f, e and d.
                    if (composer.O_3) {
                        composer.l(constructor)
                    } else {
                        composer.j0()
                    }
                    N.d_2.Z(composer, measurePolicy, y0.j_2.f)
                    N.d_2.Z(composer, localMap, y0.j_2.e)
                    val setHash = y0.j_2.g
                    // The hash setter y0.j_2.g runs only when O_3 is true or when L() differs from
                    // composer.P.
                    if (composer.O_3 || composer.L() != compositeKeyHash) {
                        m.c_2.j(compositeKeyHash, composer, compositeKeyHash, setHash)
                    }
                    N.d_2.Z(composer, materialized, y0.j_2.d)
                    content.invoke(t.p0_2.a, composer, 6)
                    // This call comes after content.invoke, so the content is emitted between a0()
                    // and p(true).
                    composer.p(true)
                }
            }
            // Same as kind 1
            2 -> {
                p1 as t.o0_2
                val composer = p2 as N.p_2
                val changed = (p3 as Number).toInt()
                if ((changed and 0x51) == 16 && composer.B()) {
                    composer.Q()
                } else {
                    val arrangement = t.k_2.g(6)
                    val alignment = Z.b_2.n
                    val modifier = Z.n_2.a
                    val measurePolicy = t.m0_2.b(arrangement, alignment, composer, 54)
                    val compositeKeyHash = composer.P
                    val localMap = composer.m()
                    val materialized = Z.a_2.c(composer, modifier)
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
                    content.invoke(t.p0_2.a, composer, 6)
                    composer.p(true)
                }
            }
            // Lazy list item variant
            else -> {
                p1 as androidx.compose.foundation.lazy.a_2
                val composer = p2 as N.p_2
                if (((p3 as Number).toInt() and 0x51) == 16 && composer.B()) {
                    composer.Q()
                } else {
                    // Here content gets T0.e_2(0f) and flags 54, rather than t.p0_2.a and 6 as in
                    // kinds 1 and 2.
                    content.invoke(T0.e_2(0f), composer, 54)
                }
            }
        }
    }
}
