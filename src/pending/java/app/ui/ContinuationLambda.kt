/*
 * Routes each value received by a(value) to one of nine handlers chosen by kind, and each handler
 * casts first and second to the targets it needs. Most handlers treat the value as an s.i_2 and
 * either fold it into state the caller holds (a flag mask, a press counter, a focus list, a lazily
 * built view or layer) or rewrite it and pass it to another L3.g_2. The secondary constructor
 * fixes kind at 7. A kind given the wrong payload fails with ClassCastException at the cast.
 */
package app.ui

import J.o5
import kotlin.jvm.internal.Ref

class ContinuationLambda(val kind: Int, val first: Any?, val second: Any?) : L3.g_2<Any?> {

    /**
     * Kind 7 pairs a suspend predicate with a holder: a value the predicate accepts is written
     * into the holder and M3.a_2 is then thrown.
     */
    constructor(predicate: suspend (Any?) -> Boolean, result: Ref.ObjectRef<Any?>) : this(7, predicate, result)

    override suspend fun a(value: Any?) {
        when (kind) {
            0 -> {
                val interaction = value as s.i_2
                val interactions = first as k.w_2<Any?>
                // s.g_2, s.d_2 and s.m_2 go to interactions.a unchanged, while s.h_2, s.e_2, s.n_2
                // and s.l_2 pass their field a to interactions.c. Any other s.i_2 leaves the
                // collection as it was.
                if (interaction is s.g_2 || interaction is s.d_2 || interaction is s.m_2) {
                    interactions.a(interaction)
                } else if (interaction is s.h_2) {
                    interactions.c(interaction.a)
                } else if (interaction is s.e_2) {
                    interactions.c(interaction.a)
                } else if (interaction is s.n_2) {
                    interactions.c(interaction.a)
                } else if (interaction is s.l_2) {
                    interactions.c(interaction.a)
                }
                // The mask is rebuilt from zero each call over only the first b entries of a, so
                // it matches the collection after this update. For example, one s.g_2 and one
                // s.m_2 give 2 or 4 = 6.
                val items = interactions.a
                val size = interactions.b
                var flags = 0
                val holder = second as InteractionFlagsHolder
                for (index in 0 until size) {
                    val item = items[index] as s.i_2
                    if (item is s.g_2) {
                        flags = flags or 2
                    } else if (item is s.d_2) {
                        flags = flags or 1
                    } else if (item is s.m_2) {
                        flags = flags or 4
                    }
                }
                holder.a.g(flags)
            }
            1 -> {
                val target = (value as f0.c_2).a
                val animatable = first as n.c_2
                val current = a1.d_2.t((animatable.d() as f0.c_2).a)
                // I3.F.s is used only when the current and target values both pass a1.d_2.t and
                // their f0.c_2.e results differ. Otherwise animatable.f gets the target at once.
                if (current && a1.d_2.t(target) &&
                    f0.c_2.e((animatable.d() as f0.c_2).a) != f0.c_2.e(target)
                ) {
                    I3.F.s(second as I3.B_2, null, null, E.I_2(animatable, target, null), 3)
                } else {
                    animatable.f(f0.c_2(target))
                }
            }
            2 -> {
                val interaction = value as s.i_2
                val ripple = first as I.a_2
                if (interaction is s.m_2) {
                    // The container is built from ripple.j on the first s.m_2 and cached in
                    // ripple.k, so later presses reuse it.
                    var container = ripple.k
                    if (container == null) {
                        container = I.B_2.a(ripple.j)
                        ripple.k = container
                    }
                    val rippleView = container.a(ripple)
                    val size = ripple.n
                    val radius = ripple.o
                    val color = (ripple.h.value as g0.y_2).a
                    val alpha = (ripple.i.value as I.h_2).d
                    val bounds = ripple.p
                    rippleView.b(interaction, ripple.f, size, radius, color, alpha, bounds)
                    // Keeping the view in ripple.l lets a later s.n_2 or s.l_2 call d() on it. If
                    // nothing is stored, the ?. call is skipped.
                    ripple.l.value = rippleView
                } else if (interaction is s.n_2) {
                    val rippleView = ripple.l.value as I.u_2?
                    rippleView?.d()
                } else if (interaction is s.l_2) {
                    val rippleView = ripple.l.value as I.u_2?
                    rippleView?.d()
                } else {
                    ripple.e.b(interaction, second as I3.B_2)
                }
            }
            3 -> {
                val interaction = value as s.i_2
                val node = first as I.x_2
                if (interaction is s.o_2) {
                    if (node.y) {
                        node.N0(interaction)
                    } else {
                        node.z.a(interaction)
                    }
                } else {
                    // The layer is built once from node.r and node.u, and y0.f_2.n(node) runs only
                    // on that first creation, before node.v is set.
                    var stateLayer = node.v
                    if (stateLayer == null) {
                        stateLayer = I.E_2(node.r, node.u)
                        y0.f_2.n(node)
                        node.v = stateLayer
                    }
                    stateLayer.b(interaction, second as I3.B_2)
                }
            }
            4 -> {
                val interaction = value as s.i_2
                val pressCount = first as Ref.IntRef
                // The counter tracks open presses. Two s.m_2 and one s.n_2 leave it at 1, so the
                // node stays pressed. Other interactions leave it unchanged.
                if (interaction is s.m_2) {
                    pressCount.element++
                } else if (interaction is s.n_2) {
                    pressCount.element--
                } else if (interaction is s.l_2) {
                    pressCount.element--
                }
                val pressed = pressCount.element > 0
                val node = second as o5
                // node.s is written and y0.f_2.o is called only when the pressed state flips, not
                // on every interaction.
                if (node.s != pressed) {
                    node.s = pressed
                    y0.f_2.o(node)
                }
            }
            5 -> {
                var interaction = value as s.i_2
                val mapper = second as K.K_2
                if (interaction is s.m_2) {
                    // Shift the press position by the mapper's offset and remember the pairing
                    val shifted = s.m_2(f0.c_2.g(interaction.a, mapper.a))
                    mapper.b.put(interaction, shifted)
                    interaction = shifted
                } else if (interaction is s.l_2) {
                    // A release or cancel is rebuilt around the shifted press stored for its
                    // original press. The entry is removed so the map holds only open presses.
                    // With no entry, the interaction is forwarded unchanged.
                    val press = mapper.b.remove(interaction.a) as s.m_2?
                    if (press != null) {
                        interaction = s.l_2(press)
                    }
                } else if (interaction is s.n_2) {
                    val press = mapper.b.remove(interaction.a) as s.m_2?
                    if (press != null) {
                        interaction = s.n_2(press)
                    }
                }
                (first as L3.g_2<Any?>).a(interaction)
            }
            6 -> {
                val skipped = first as Ref.IntRef
                val count = skipped.element
                // With the counter starting at 0, the first value only raises it to 1, and every
                // later value goes to second.
                if (count >= 1) {
                    (second as L3.g_2<Any?>).a(value)
                } else {
                    skipped.element = count + 1
                }
            }
            7 -> {
                // The accepted value is stored before the throw, so the holder already has it
                // while M3.a_2 propagates.
                if ((first as suspend (Any?) -> Boolean).invoke(value)) {
                    (second as Ref.ObjectRef<Any?>).element = value
                    throw M3.a_2(this)
                }
            }
            else -> {
                val interaction = value as s.i_2
                val focuses = first as ArrayList<Any?>
                // The list holds each s.d_2 still open, and an s.e_2 removes the entry equal to
                // its field a. The state in second is true while any entry remains.
                if (interaction is s.d_2) {
                    focuses.add(interaction)
                } else if (interaction is s.e_2) {
                    focuses.remove(interaction.a)
                }
                (second as N.b0_2<Any?>).value = !focuses.isEmpty()
            }
        }
    }
}
