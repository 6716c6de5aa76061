/*
 * One two-argument lambda class whose kind, fixed at construction, picks one of seventeen bodies
 * that share the captured first and second values. Most bodies cast p1 to N.p_2 and p2 to a
 * changed int; kinds 5, 7 and 9 instead take a scope together with a position or with constraints.
 * Kind 7 wraps its content in a kind-6 instance for its children. Every branch returns m3.p_2.a
 * except 7 and 9, which return what their measure call returns.
 */
package app.canvas

import A.X0_2
import N.D0_2
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import com.ixtanor.core.shared.XpTripCreation

// Composable, pointer-input and layout lambda bodies; kind selects which one runs.
class TripScreenLambdas(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : kotlin.jvm.internal.Lambda<Any?>(2), (Any?, Any?) -> Any? {

    /**
     * The leading Int is ignored, leaving the primary constructor's order.
     */
    constructor(unused: Int, kind: Int, first: Any?, second: Any?) : this(kind, first, second)

    /**
     * Stores options as first and message as second with kind 1, matching that branch's casts; the
     * trailing Int is ignored.
     */
    constructor(message: String, options: ErrorTextOptions, unused: Int) : this(1, options, message)

    /**
     * Builds kind 4 with the p.a_2 as first and the A.n_2 as second.
     */
    constructor(first: p.a_2, second: A.n_2) : this(4, first, second)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            0 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                // composer.Q() runs in place of the body only when changed and 0xB is 2 and
                // composer.B() is true. For changed 6 the mask gives 2, so B() decides; for
                // changed 4 it gives 0, so the body runs.
                if ((changed and 0xB) != 2 || !composer.B()) {
                    val viewModel = first as TripCreateViewModel
                    val enabled: Boolean
                    // enabled is false while the view model is busy. Otherwise only a creation
                    // with state 4 disables it, and a null creation leaves it enabled.
                    if (!viewModel.isBusy()) {
                        val creation: XpTripCreation? = viewModel.tripCreation()
                        enabled = creation == null || creation.state != 4
                    } else {
                        enabled = false
                    }
                    val modifier = androidx.compose.ui.platform.a_2.a(
                        androidx.compose.foundation.layout.d_2.h(Z.n_2.a, 48, 0.0f, 2),
                        "trip.create.confirm"
                    )
                    // The same text goes to TripCreateActions, while the content is a kind-1
                    // TripCreateContents wrapped by V.b_2.c.
                    val text = second as String
                    Z2.j_2.a(
                        TripCreateActions(0, viewModel, text), modifier, enabled, false, null, null,
                        V.b_2.c(467263565, composer, TripCreateContents(viewModel, 1)),
                        composer, 1572912, 56
                    )
                } else composer.Q()
                m3.p_2.a
            }
            1 -> {
                val composer = p1 as N.p_2
                // Kinds 1, 2, 3, 13 and the else branch ignore p2 and pass N.d_2.d0 of a fixed
                // number as the changed value.
                val changed = N.d_2.d0(1)
                ErrorText(second as String, first as ErrorTextOptions, composer, changed)
                m3.p_2.a
            }
            2 -> {
                val composer = p1 as N.p_2
                val changed = N.d_2.d0(1)
                (first as p.h_2).a(second as p.a_2, composer, changed)
                m3.p_2.a
            }
            3 -> {
                val composer = p1 as N.p_2
                val changed = N.d_2.d0(385)
                p.n_2.a(first as p.a_2, second as V.a_2, composer, changed)
                m3.p_2.a
            }
            4 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                // Kinds 4, 6, 8, 10 and 11 mask with 3 instead of 0xB. Changed 6 gives 2, so
                // composer.B() decides, while changed 5 gives 1 and the body runs.
                if ((changed and 3) != 2 || !composer.B()) {
                    val node = second as A.n_2
                    val owner = first as p.a_2
                    p.n_2.a(owner, V.b_2.c(1156688164, composer, X0_2(20, node, owner)), composer, 384)
                } else composer.Q()
                m3.p_2.a
            }
            5 -> {
                val scope = p1 as s0.r_2
                // The .a of the f0.c_2 is wrapped in q.u_2 and passed to events.f after Y0.a_2.d
                // runs; a null w skips only that send.
                val position = (p2 as f0.c_2).a
                Y0.a_2.d(first as t0.e_2, scope)
                val events = (second as q.N_2).w
                if (events != null) {
                    events.f(q.u_2(position))
                }
                m3.p_2.a
            }
            6 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if ((changed and 3) != 2 || !composer.B()) {
                    (first as V.a_2).e(second as androidx.compose.foundation.layout.b_2, composer, 0)
                } else composer.Q()
                m3.p_2.a
            }
            7 -> {
                val scope = p1 as w0.g0_2
                val constraints = (p2 as T0.a_2).a
                val boxScope = androidx.compose.foundation.layout.b_2(scope, constraints)
                val content = second as V.a_2
                // The kind-6 child calls content.e with boxScope, so content receives the scope
                // built from these constraints.
                val childContent = TripScreenLambdas(6, content, boxScope)
                // Its result goes with the original constraints to first.b, whose return value is
                // this branch's result.
                val childMeasurables = scope.m0(m3.p_2.a, V.a_2(childContent, true, -1945019079))
                (first as w0.J_2).b(scope, childMeasurables, constraints)
            }
            8 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if ((changed and 3) != 2 || !composer.B()) {
                    val itemFactory = first as w.x_2
                    val provider = itemFactory.b.invoke() as w.y_2
                    val item = second as w.w_2
                    var index = item.c
                    val count = provider.a()
                    val key = item.a
                    // The cached index is stale when it is out of range or now holds another key.
                    if (index >= count || provider.c(index) != key) {
                        // Re-resolves the index by key. With item.c 5 and count 3, b(key) is
                        // asked; a result of 1 updates item.c to 1, while -1 leaves it unchanged
                        // so the next pass checks again.
                        index = provider.b(key)
                        if (index != -1) {
                            item.c = index
                        }
                    }
                    // Each branch pairs a W call carrying its own constant with p(false); only a
                    // found index calls Y2.u_2.g.
                    if (index != -1) {
                        composer.W(-660479623)
                        Y2.u_2.g(provider, itemFactory.a, index, item.a, composer, 0)
                        composer.p(false)
                    } else {
                        composer.W(-660272047)
                        composer.p(false)
                    }
                    val itemChanged = composer.h(item)
                    var remembered = composer.L()
                    // A new p.c_2(6, item) is built and stored with g0 when h(item) is true or L()
                    // returns N.l_2.a. Otherwise the value from L() is reused for N.d_2.e.
                    if (itemChanged || remembered === N.l_2.a) {
                        remembered = p.c_2(6, item)
                        composer.g0(remembered)
                    }
                    @Suppress("UNCHECKED_CAST")
                    N.d_2.e(key, remembered as (Any?) -> Any?, composer)
                } else composer.Q()
                m3.p_2.a
            }
            9 -> {
                val scope = p1 as w0.g0_2
                val constraints = (p2 as T0.a_2).a
                val itemFactory = first as w.x_2
                // The item factory and layout scope are combined in w.B_2, and the constraints are
                // re-wrapped in T0.a_2, before second is called. Its result must be a w0.K_2 or
                // the cast throws.
                val measureScope = w.B_2(itemFactory, scope)
                val wrappedConstraints = T0.a_2(constraints)
                @Suppress("UNCHECKED_CAST")
                (second as (Any?, Any?) -> Any?).invoke(measureScope, wrappedConstraints) as w0.K_2
            }
            10 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if ((changed and 3) != 2 || !composer.B()) {
                    val holder = B3.a_2.Y(composer)
                    val scope = first as w.T_2
                    // The value is stored before second is called, so a read of scope.b during
                    // that call gets this value.
                    scope.b.setValue(holder)
                    (second as V.a_2).e(scope, composer, 0)
                } else composer.Q()
                m3.p_2.a
            }
            11 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if ((changed and 3) != 2 || !composer.B()) {
                    val value = (first as w0.x_2).f.getValue() as Boolean
                    val visible: Boolean = value
                    // visible is read from first.f on every run and handed to composer.Z and
                    // composer.g before the branch.
                    composer.Z(value)
                    val visibleChanged = composer.g(visible)
                    composer.W(-869707859)
                    if (visible) {
                        @Suppress("UNCHECKED_CAST")
                        (second as (Any?, Any?) -> Any?).invoke(composer, 0)
                    } else {
                        if (composer.k_3 != 0) {
                            N.d_2.A("No nodes can be emitted before calling dactivateToEndGroup")
                            throw NullPointerException()
                        }
                        // While composer.O_3 is true nothing is removed. Otherwise an unchanged
                        // visible value calls composer.P(), and a changed one removes the reader's
                        // range.
                        if (!composer.O_3) {
                            if (!visibleChanged) {
                                composer.P()
                            } else {
                                // Drop the group's nodes while keeping its slots in place.
                                val reader: D0_2 = composer.F_2
                                // start and end are read before the change list and N.d_2.u act,
                                // and composer.F_2.m() runs only after them.
                                val start = reader.g
                                val end = reader.h
                                val changeList = composer.L
                                changeList.d(false)
                                val operations = changeList.b
                                operations.l.q0(O.f_2.c)
                                N.d_2.u(composer.r, start, end)
                                composer.F_2.m()
                            }
                        }
                    }
                    composer.p(false)
                    // Between the two p(false) calls, when x is set and F_2.i has reached y, x is
                    // cleared and y is reset to -1.
                    if (composer.x && composer.F_2.i == composer.y) {
                        composer.y = -1
                        composer.x = false
                    }
                    composer.p(false)
                } else composer.Q()
                m3.p_2.a
            }
            12 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if ((changed and 0xB) != 2 || !composer.B()) {
                    (first as y1.l_2).m.e(second as x1.l_2, composer, 8)
                } else composer.Q()
                m3.p_2.a
            }
            13 -> {
                val composer = p1 as N.p_2
                val changed = N.d_2.d0(65)
                @Suppress("UNCHECKED_CAST")
                Y2.u_2.f(first as X.s_2, second as List<Nothing>, composer, changed)
                m3.p_2.a
            }
            14 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if ((changed and 0xB) != 2 || !composer.B()) {
                    a1.d_2.e(first as W.f_2, second as V.a_2, composer, 56)
                } else composer.Q()
                m3.p_2.a
            }
            15 -> {
                val composer = p1 as N.p_2
                val changed = (p2 as Number).toInt()
                if ((changed and 0xB) != 2 || !composer.B()) {
                    val entry = first as x1.l_2
                    // entry.e must be a y1.h_2 or the cast throws; its l.d then gets second, the
                    // entry and 72.
                    val destination = entry.e as y1.h_2
                    destination.l.d(second as m.h_2, entry, composer, 72)
                } else composer.Q()
                m3.p_2.a
            }
            else -> {
                // Every kind above 15, and any negative kind, ends up here.
                val composer = p1 as N.p_2
                val changed = N.d_2.d0(1)
                AndroidCompositionLocals_androidKt.a(first as z0.w_2, second as V.a_2, composer, changed)
                m3.p_2.a
            }
        }
    }
}
