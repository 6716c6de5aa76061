/*
 * Packs twenty-three bodies, kinds 0 to 21 plus a fallback, into one two-argument function object
 * that reads or writes the single holder `state`. Kinds 0, 3 and 5 are plain callbacks that
 * replace `state.value`, and kind 21 forwards its arguments to the function held there. The
 * remaining kinds take a composer and a changed mask. They call `composer.Q()` when the mask and
 * `composer.B()` allow skipping, and otherwise emit UI built from `state.value`. Many of them keep
 * a click handler in a composer slot so that it is built once. Kind 19 wraps a new kind-18
 * instance over the same holder.
 */
package app.trip.ui

import J.G1_2
import J.J_2
import J.Q3_2
import J.k5
import J.p2_2
import com.ixtanor.core.shared.NavPoint
import com.ixtanor.core.shared.XpTripItem

/** Composable content and callback lambdas sharing one class; [kind] selects the body. */
class ScreenContentLambda(@JvmField val state: N.b0_2, @JvmField val kind: Int) : kotlin.jvm.internal.m_2(2), z3.e_2 {
    /**
     * Argument casts are fixed per kind, so a caller passing other types gets a
     * `ClassCastException`, and every branch returns `m3.p_2.a`.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val bounds = p1 as T0.i_2
                val other = p2 as T0.i_2
                p2_2.a
                // Centre of the overlap as a fraction of the other rectangle's width and height
                val x = if (other.a < bounds.c) {
                    // If `other.a >= bounds.c` the result is 0; if `other.c <= bounds.a` it is 1;
                    // a zero span also gives 0 rather than dividing by zero.
                    if (other.c <= bounds.a) {
                        1.0f
                    } else if (other.c - other.a != 0) {
                        ((Math.min(bounds.c, other.c) + Math.max(bounds.a, other.a)) / 2 - other.a).toFloat() / (other.c - other.a)
                    } else {
                        0.0f
                    }
                } else {
                    0.0f
                }
                // Mirrors the x rule, but the divisor is `other.a()`; 1 is returned when `other.d
                // <= bounds.b`, and a zero divisor gives 0.
                val y = if (other.b < bounds.d) {
                    if (other.d > bounds.b) {
                        if (other.a() != 0) {
                            ((Math.min(bounds.d, other.d) + Math.max(bounds.b, other.b)) / 2 - other.b).toFloat() / other.a()
                        } else {
                            0.0f
                        }
                    } else {
                        1.0f
                    }
                } else {
                    0.0f
                }
                // The two fractions are packed by `g0.Q_2.i` and stored wrapped, which replaces
                // the previous value.
                state.value = g0.b0_2(g0.Q_2.i(x, y))
            }
            1 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                // Kind 1 skips only when the low two bits equal 2 and `B()` is true. Otherwise it
                // shows `state.value`, which must be a String, and only when `H3.l_2.j0` returns
                // false for it.
                if ((changed and 0x3) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    if (!H3.l_2.j0(state.value as CharSequence)) k5.b(state.value as String, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 0x1fffe)
                }
            }
            2 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if ((changed and 0x3) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    // Emits one node: `a0` starts it, `l(factory)` creates it when `O_3` is true,
                    // and `j0` reuses it otherwise. Measure policy, local map, key hash and
                    // modifier are then set before the held content runs, and `p(true)` closes the
                    // node, so that content lands inside it.
                    val modifier = F0.m_2.a(Z.n_2.a, false, J_2.s)
                    val measurePolicy = t.o_2.e(Z.b_2.d, false)
                    val compositeKeyHash = composer.P
                    val localMap = composer.m()
                    val materialized = Z.a_2.c(composer, modifier)
                    val factory = y0.j_2.b
                    composer.a0()
                    if (composer.O_3) {
                        composer.l(factory)
                    } else {
                        composer.j0()
                    }
                    N.d_2.Z(composer, measurePolicy, y0.j_2.f)
                    N.d_2.Z(composer, localMap, y0.j_2.e)
                    val setKeyHash = y0.j_2.g
                    // The key hash is written only for a new node or when the stored value differs
                    // from the current one.
                    if (composer.O_3 || composer.L() != compositeKeyHash) {
                        m.c_2.j(compositeKeyHash, composer, compositeKeyHash, setKeyHash)
                    }
                    N.d_2.Z(composer, materialized, y0.j_2.d)
                    (state.value as z3.e_2).invoke(composer, 0)
                    composer.p(true)
                }
            }
            3 -> {
                // The previous Boolean is not used; only the new value is kept.
                val previous = p1 as Boolean
                val current = p2 as Boolean
                state.value = current
            }
            4 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                // Skip rule for mask 0xb: the UI is emitted unless `changed and 0xb` equals 2 and
                // `B()` is true. For example, a mask of 3 gives 3, so the UI is emitted.
                if ((changed and 0xb) != 0x2 || !composer.B()) {
                    // `W` with a fixed key opens a group that `p(false)` closes. `L()` returns the
                    // sentinel `N.l_2.a` only when the slot is empty, and then a handler over
                    // `state` is built and stored with `g0`. Later recompositions reuse that
                    // stored object.
                    composer.W(1688512909)
                    var rememberedValue: Any? = composer.L()
                    if (rememberedValue === N.l_2.a) {
                        rememberedValue = A.x_2(state, 21)
                        composer.g0(rememberedValue)
                    }
                    val onClick = rememberedValue as z3.a_2
                    composer.p(false)
                    Z3.l_2.n(onClick, null, false, R2.j1_2.k, composer, 3078, 0x6)
                } else composer.Q()
            }
            5 -> {
                val from = p1 as NavPoint
                val to = p2 as NavPoint
                // Both points are combined into one `m3.h_2` and stored.
                state.value = m3.h_2(from, to)
            }
            6 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if ((changed and 0xb) != 0x2 || !composer.B()) {
                    composer.W(-1324988740)
                    var rememberedValue: Any? = composer.L()
                    if (rememberedValue === N.l_2.a) {
                        // Kinds 6, 7, 9 and 10 share this shape and differ only in the group key,
                        // the integer given to the handler (8, 11, 13, 29) and the content value
                        // passed to `Q3_2.i`.
                        rememberedValue = R2.j4_2(state, 8)
                        composer.g0(rememberedValue)
                    }
                    val onClick = rememberedValue as z3.a_2
                    composer.p(false)
                    Q3_2.i(onClick, null, false, null, null, null, R2.s1_2.i, composer, 0x30000006, 510)
                } else composer.Q()
            }
            7 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if ((changed and 0xb) != 0x2 || !composer.B()) {
                    composer.W(-1324987014)
                    var rememberedValue: Any? = composer.L()
                    if (rememberedValue === N.l_2.a) {
                        rememberedValue = R2.j4_2(state, 11)
                        composer.g0(rememberedValue)
                    }
                    val onClick = rememberedValue as z3.a_2
                    composer.p(false)
                    Q3_2.i(onClick, null, false, null, null, null, R2.s1_2.k, composer, 0x30000006, 510)
                } else composer.Q()
            }
            8 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if ((changed and 0xb) != 0x2 || !composer.B()) {
                    // `state.value` may be null; a missing item or name becomes "" before it is
                    // formatted into the resource string.
                    val item = state.value as XpTripItem?
                    k5.b(
                        g4.b_2.j0(
                            2131624751,
                            arrayOf<Any?>(item?.name ?: ""),
                            composer
                        ), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 0x1fffe
                    )
                } else composer.Q()
            }
            9 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if ((changed and 0xb) != 0x2 || !composer.B()) {
                    composer.W(-1324985926)
                    var rememberedValue: Any? = composer.L()
                    if (rememberedValue === N.l_2.a) {
                        rememberedValue = R2.j4_2(state, 13)
                        composer.g0(rememberedValue)
                    }
                    val onClick = rememberedValue as z3.a_2
                    composer.p(false)
                    Q3_2.i(onClick, null, false, null, null, null, R2.s1_2.n, composer, 0x30000006, 510)
                } else composer.Q()
            }
            10 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if ((changed and 0xb) != 0x2 || !composer.B()) {
                    composer.W(453301353)
                    var rememberedValue: Any? = composer.L()
                    if (rememberedValue === N.l_2.a) {
                        rememberedValue = R2.j4_2(state, 29)
                        composer.g0(rememberedValue)
                    }
                    val onClick = rememberedValue as z3.a_2
                    composer.p(false)
                    Q3_2.i(onClick, null, false, null, null, null, S2.g0_2.a, composer, 0x30000006, 510)
                } else composer.Q()
            }
            11 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if ((changed and 0xb) != 0x2 || !composer.B()) {
                    // An empty string emits nothing. Otherwise the button gets a modifier tagged
                    // "collab.members.clear" instead of null, and its trailing flag integers
                    // (0x30000036, 508) differ from the other buttons' (0x30000006, 510).
                    if ((state.value as String).length > 0) {
                        composer.W(-1876346421)
                        var rememberedValue: Any? = composer.L()
                        if (rememberedValue === N.l_2.a) {
                            rememberedValue = S2.B_2(state, 2)
                            composer.g0(rememberedValue)
                        }
                        val onClick = rememberedValue as z3.a_2
                        composer.p(false)
                        Q3_2.i(onClick, androidx.compose.ui.platform.a_2.a(Z.n_2.a, "collab.members.clear"), false, null, null, null, S2.g0_2.f, composer, 0x30000036, 508)
                    }
                } else composer.Q()
            }
            12 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if ((changed and 0xb) != 0x2 || !composer.B()) {
                    composer.W(1268460520)
                    var rememberedValue: Any? = composer.L()
                    if (rememberedValue === N.l_2.a) {
                        rememberedValue = S2.B_2(state, 8)
                        composer.g0(rememberedValue)
                    }
                    val onClick = rememberedValue as z3.a_2
                    composer.p(false)
                    Q3_2.i(onClick, null, false, null, null, null, S2.g0_2.B, composer, 0x30000006, 510)
                } else composer.Q()
            }
            13 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if ((changed and 0xb) != 0x2 || !composer.B()) {
                    // Shows the current length against a fixed 200, for example "37/200"; nothing
                    // here stops the length going past 200.
                    k5.b("${(state.value as String).length}/200", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 0x1fffe)
                } else composer.Q()
            }
            14 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if ((changed and 0xb) != 0x2 || !composer.B()) {
                    composer.W(-718445813)
                    var rememberedValue: Any? = composer.L()
                    if (rememberedValue === N.l_2.a) {
                        rememberedValue = S2.B_2(state, 10)
                        composer.g0(rememberedValue)
                    }
                    val onClick = rememberedValue as z3.a_2
                    composer.p(false)
                    Q3_2.i(onClick, null, false, null, null, null, T2.c_2.n, composer, 0x30000006, 510)
                } else composer.Q()
            }
            15 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if ((changed and 0xb) != 0x2 || !composer.B()) {
                    composer.W(-718448803)
                    var rememberedValue: Any? = composer.L()
                    if (rememberedValue === N.l_2.a) {
                        rememberedValue = S2.B_2(state, 18)
                        composer.g0(rememberedValue)
                    }
                    val onClick = rememberedValue as z3.a_2
                    composer.p(false)
                    Q3_2.i(onClick, null, false, null, null, null, T2.c_2.e, composer, 0x30000006, 510)
                } else composer.Q()
            }
            16 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if ((changed and 0xb) != 0x2 || !composer.B()) {
                    // The held value is passed as a nullable Boolean, so null is forwarded
                    // unchanged.
                    G1_2.a.a(state.value as Boolean?, null, composer, 0x0)
                } else composer.Q()
            }
            17 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if ((changed and 0xb) != 0x2 || !composer.B()) {
                    composer.W(1174842868)
                    var rememberedValue: Any? = composer.L()
                    if (rememberedValue === N.l_2.a) {
                        rememberedValue = S2.B_2(state, 29)
                        composer.g0(rememberedValue)
                    }
                    val onClick = rememberedValue as z3.a_2
                    composer.p(false)
                    Q3_2.i(onClick, null, false, null, null, null, T2.f_2.h, composer, 0x30000006, 510)
                } else composer.Q()
            }
            18 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                // Kinds 18 and 20 draw nothing of their own and run the composable held in
                // `state.value` with a changed value of 0.
                if ((changed and 0x3) == 0x2 && composer.B()) composer.Q()
                else {
                    (state.value as z3.e_2).invoke(composer, 0x0)
                }
            }
            19 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if ((changed and 0x3) == 0x2 && composer.B()) composer.Q()
                else {
                    // The fixed key -533674951 and a new kind-18 instance over the same holder
                    // make the wrapped content run whatever composable `state.value` holds.
                    g4.b_2.s(
                        F0.m_2.a(Z.n_2.a, false, X0.b_2.e),
                        V.b_2.c(-533674951, composer, ScreenContentLambda(state, 18)),
                        composer,
                        48,
                    )
                }
            }
            20 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if ((changed and 0x3) == 0x2 && composer.B()) composer.Q()
                else {
                    X0.h_2.a
                    (state.value as z3.e_2).invoke(composer, 0x0)
                }
            }
            21 -> {
                // Not a composable call: the id and the nullable item go straight to the function
                // in `state.value`.
                val id = p1 as String
                val item = p2 as X2.r_2?
                (state.value as z3.e_2).invoke(id, item)
            }
            else -> {
                // Follows the same node sequence as kind 2, but starts the modifier from
                // `androidx.compose.foundation.layout.d_2.c` and uses the 0xb skip rule.
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if ((changed and 0xb) != 0x2 || !composer.B()) {
                    val modifier = F0.m_2.a(androidx.compose.foundation.layout.d_2.c, false, Y2.f_2.d)
                    val measurePolicy = t.o_2.e(Z.b_2.d, false)
                    val compositeKeyHash = composer.P
                    val localMap = composer.m()
                    val materialized = Z.a_2.c(composer, modifier)
                    val factory = y0.j_2.b
                    composer.a0()
                    if (composer.O_3) {
                        composer.l(factory)
                    } else {
                        composer.j0()
                    }
                    N.d_2.Z(composer, measurePolicy, y0.j_2.f)
                    N.d_2.Z(composer, localMap, y0.j_2.e)
                    val setKeyHash = y0.j_2.g
                    if (composer.O_3 || composer.L() != compositeKeyHash) {
                        m.c_2.j(compositeKeyHash, composer, compositeKeyHash, setKeyHash)
                    }
                    N.d_2.Z(composer, materialized, y0.j_2.d)
                    (state.value as z3.e_2).invoke(composer, 0x0)
                    composer.p(true)
                } else composer.Q()
            }
        }
        return m3.p_2.a
    }
}
