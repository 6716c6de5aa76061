/*
 * Holds the content lambdas that take a composer and a change-flags value, with the branch chosen
 * by kind. Kind 0 runs the layout for a text field. It builds a CanvasMeasurePolicy from the
 * stored state and text values, emits the node, and then decides whether selection handles and the
 * cursor handle are drawn. Kinds 1 and higher forward the eight stored arguments to another
 * composable, either g4.b_2.i or ListItemRows.ListItemRow. Before forwarding, they recompute the
 * flags from changed with bit 1 forced on. The two public constructors differ in their argument
 * types and in whether kind is fixed to 0 or passed last.
 */
package app.ui

import A.h0_2
import A.q0_2
import A.u0_2
import canvas.CanvasItemAction
import com.ixtanor.core.shared.XpCanvasListItem
import items.ItemChangeAction
import items.ItemMenuAction
import items.ItemTapAction
import items.ListItemRows
import java.io.Serializable

/** Composable content lambdas invoked with a composer and its change flags. */
@Suppress("UNCHECKED_CAST")
class CanvasContent private constructor(
    val kind: Int,
    val arg1: Any?,
    val arg2: Any?,
    val enabled: Boolean,
    val focused: Boolean,
    val action: Function<*>,
    val arg3: Any?,
    val arg4: Any?,
    val arg5: Any?,
    val changed: Int,
) : kotlin.jvm.internal.Lambda<Any?>(2), (Any?, Any?) -> Any? {

    /**
     * Always builds kind 0. The last argument, singleLine, is stored in changed and handed to
     * CanvasMeasurePolicy, where the value 1 turns on line-height measurement.
     */
    constructor(
        manager: E.T_2,
        state: u0_2,
        enabled: Boolean,
        focused: Boolean,
        onTextLayout: Function1<*, *>,
        value: N0.z_2,
        offsetMapping: N0.r_2,
        density: T0.b_2,
        singleLine: Int,
    ) : this(0, manager, state, enabled, focused, onTextLayout, value, offsetMapping, density, singleLine)

    /**
     * Builds the forwarding kinds: kind is given last, and changed is the flags value passed on
     * with bit 1 set.
     */
    constructor(
        arg1: Any?,
        arg2: Any?,
        enabled: Boolean,
        focused: Boolean,
        action: Function0<*>,
        arg3: kotlin.jvm.internal.Lambda<*>,
        arg4: Serializable,
        arg5: Function<*>,
        changed: Int,
        kind: Int,
    ) : this(kind, arg1, arg2, enabled, focused, action, arg3, arg4, arg5, changed)

    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        0 -> {
            val composer = p1 as N.p_2
            // The body is skipped only when the low two bits of the flags equal 2 and composer.B()
            // is true. For example, flags 6 (binary 110) give 6 and 3 = 2, so composer.B()
            // decides.
            if (((p2 as Number).toInt() and 3) == 2 && composer.B()) {
                composer.Q()
            } else {
                val state = arg2 as u0_2
                // A new measure policy is built on every run of this branch and captures the
                // state, the text-layout callback, the text, offset mapping, density and the
                // changed value.
                val measurePolicy = CanvasMeasurePolicy(
                    state,
                    action as Function1<*, *>,
                    arg3 as N0.z_2,
                    arg4 as N0.r_2,
                    arg5 as T0.b_2,
                    changed,
                )
                val modifier = Z.n_2.a
                val compositeKeyHash = composer.P
                val localMap = composer.m()
                val materialized = Z.a_2.c(composer, modifier)
                val factory = y0.j_2.b
                composer.a0()
                // composer.O_3 chooses between composer.l(factory) and composer.j0() before the
                // policy, local map and modifier are stored.
                if (composer.O_3) {
                    composer.l(factory)
                } else {
                    composer.j0()
                }
                N.d_2.Z(composer, measurePolicy, y0.j_2.f)
                N.d_2.Z(composer, localMap, y0.j_2.e)
                val setCompositeKeyHash = y0.j_2.g
                // The key hash is written again only when composer.O_3 is set or composer.L() no
                // longer equals the hash read earlier.
                if (composer.O_3 || composer.L() != compositeKeyHash) {
                    m.c_2.j(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                }
                N.d_2.Z(composer, materialized, y0.j_2.d)
                // showHandles ends false if state.a() is h0_2.None, if state.c() is null, if the
                // coordinates' s() is false, or if the field is disabled. Otherwise it stays true.
                var showHandles = true
                composer.p(true)
                val enabled = this.enabled
                if (state.a() != h0_2.None && state.c() != null) {
                    val coordinates = state.c()!!
                    if (!coordinates.s() || !enabled) {
                        showHandles = false
                    }
                } else {
                    showHandles = false
                }
                val manager = arg1 as E.T_2
                q0_2.h(manager, showHandles, composer, 0)
                // The cursor handle is only drawn for an editable, enabled field.
                if (state.a() == h0_2.Cursor && !focused && enabled) {
                    // Both branches call composer.W with a different key and then
                    // composer.p(false). Only this branch also calls q0_2.g with the manager.
                    composer.W(-2032274)
                    q0_2.g(manager, composer, 0)
                    composer.p(false)
                } else {
                    composer.W(-1955394)
                    composer.p(false)
                }
            }
            Unit
        }
        1 -> {
            val composer = p1 as N.p_2
            // Bit 1 is forced on before d0 is applied. For example, changed 0 becomes 1 and
            // changed 6 becomes 7.
            val updatedChanged = N.d_2.d0(changed or 1)
            g4.b_2.i(
                arg1 as List<*>,
                arg2 as String,
                enabled,
                focused,
                action as Function0<*>,
                arg3 as CanvasItemAction,
                arg4 as Pair<*, *>,
                arg5 as Function1<*, *>,
                composer,
                updatedChanged,
            )
            Unit
        }
        else -> {
            // Every kind other than 0 and 1 reaches this branch. The stored arguments must
            // therefore have the ListItemRow types, or the casts throw ClassCastException.
            val composer = p1 as N.p_2
            val updatedChanged = N.d_2.d0(changed or 1)
            ListItemRows.ListItemRow(
                arg1 as XpCanvasListItem,
                arg2,
                enabled,
                focused,
                action as ItemTapAction,
                arg3 as ItemChangeAction,
                arg4 as ItemChangeAction,
                arg5 as ItemMenuAction,
                composer,
                updatedChanged,
            )
            Unit
        }
    }
}
