/*
 * Packs many small actions into one function-object class. The kind picks the branch, and first
 * and second are cast to whatever that branch needs, so a field of the wrong type throws
 * ClassCastException on invoke. The secondary constructors fix the kind and the field order: kind
 * 1 takes the view model first and the recorder second, and kind 11 takes the store first and the
 * entry second. Most branches return Unit; kinds 9, 10 and 16 return their computed value instead.
 */
package app.canvas

import android.view.KeyEvent
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import app.jalvenor.VoiceRecorderController
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import y0.s0_2
import y0.v0
import y0.w0_2
import z0.M0_2
import z0.O0_2

// Zero-argument actions; [kind] selects which one runs. Kinds 2 to 4 (the trip list's removal and
// dialog actions) are in src/main/java/app/canvas/CanvasActions.kt.
class CanvasActions(private val kind: Int, private val first: Any?, private val second: Any?) : () -> Any? {

    constructor(recorder: VoiceRecorderController, state: TripCreateViewModel) : this(1, state, recorder)

    constructor(store: x1.n_2, entry: x1.l_2, flag: Boolean) : this(11, store, entry)

    constructor(action: () -> Unit, flag: MutableState<Boolean>, kind: Int) : this(kind, action, flag)

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val state = first as TripCreateViewModel
                // Kind 0 toggles the error: with none set, it stores second as the message;
                // otherwise it clears the error.
                if (state.errorMessage == null) {
                    state.setError(second as String?)
                } else {
                    state.clearError()
                }
            }

            1 -> {
                val recorder = second as VoiceRecorderController
                val state = first as TripCreateViewModel
                // The recorder is reset before the error toggle, which here passes a null message
                // when none is set.
                recorder.reset()
                if (state.errorMessage == null) {
                    state.setError(null)
                } else {
                    state.clearError()
                }
            }

            // Passes second to the function held in the s property of first.
            5 -> {
                (first as d0.c_2).s.invoke(second as d0.d_2)
            }

            6 -> {
                // Kinds 6 and 8 hand their result back by writing it into the ObjectRef in first
                // instead of returning it.
                val focusState = (second as e0.w_2).L0()
                (first as Ref.ObjectRef<Any?>).element = focusState
            }

            7 -> {
                val value = second
                (first as K3.g_2<Any?>).f(value)
            }

            8 -> {
                val local = w0.V_2.a
                val value = y0.f_2.i(second as o.L_2, local)
                (first as Ref.ObjectRef<Any?>).element = value
            }

            9 -> {
                val value = (first as N.E_2<*>).value as v.i_2
                val owner = second as v.y_2
                val holder = E.k_2(owner.b.f.value as E3.d_2, value)
                return v.j_2(owner, value, holder)
            }

            10 -> {
                // An existing rectangle in first is returned as it is; otherwise second must be
                // non-null, and a rectangle is built from it only when U0().p is true, else null
                // is returned.
                var rect = first as f0.d_2?
                if (rect == null) {
                    var node: y0.g0_2? = second as y0.g0_2
                    if (!node!!.U0().p) {
                        node = null
                    }
                    rect = if (node != null) {
                        a1.g_2.c(0L, a.a_2.J(node.f))
                    } else {
                        null
                    }
                }
                return rect
            }

            11 -> {
                val entry = second as x1.l_2
                (first as x1.n_2).d(entry)
            }

            12 -> {
                val chain = (first as y0.G).B
                // Nothing happens unless bit 8 is set in g of the chain's f; then every node
                // linked through h whose own f has bit 8 is walked, visiting v0 nodes and the
                // matching children of y0.n_2 nodes.
                if (((chain.f as Z.p_2).g and 8) != 0) {
                    var node: Z.p_2? = chain.e as w0_2
                    while (node != null) {
                        if ((node.f and 8) != 0) {
                            var current: Z.p_2? = node
                            var stack: P.d_2<Z.p_2>? = null
                            while (current != null) {
                                if (current is v0) {
                                    val semanticsNode = current
                                    val mergesChildren = semanticsNode.c0()
                                    val config = second as Ref.ObjectRef<Any?>
                                    // When c0() is true, a fresh F0.k_2 with f set replaces the
                                    // shared config before T runs, so later v0 nodes in the walk
                                    // write into the replacement; e0() additionally sets e.
                                    if (mergesChildren) {
                                        val fresh = F0.k_2()
                                        config.element = fresh
                                        fresh.f = true
                                    }
                                    if (semanticsNode.e0()) {
                                        (config.element as F0.k_2).e = true
                                    }
                                    semanticsNode.T(config.element as F0.k_2)
                                } else if ((current.f and 8) != 0 && current is y0.n_2) {
                                    // For a y0.n_2 with bit 8, the children are followed through r
                                    // and then i, and only children whose f has bit 8 count.
                                    var child: Z.p_2? = current.r
                                    var count = 0
                                    while (child != null) {
                                        if ((child.f and 8) != 0) {
                                            // The first matching child becomes current directly;
                                            // from the second one on, current and each further
                                            // child go onto a stack created on demand with 16
                                            // slots. For example, children A, B and C where only A
                                            // and C match push A, then C, and leave current null.
                                            if (++count == 1) {
                                                current = child
                                            } else {
                                                if (stack == null) {
                                                    stack = P.d_2(arrayOfNulls<Z.p_2>(16))
                                                }
                                                if (current != null) {
                                                    stack.b(current)
                                                    current = null
                                                }
                                                stack.b(child)
                                            }
                                        }
                                        child = child.i
                                    }
                                    // A single matching child is visited next without using the stack.
                                    if (count == 1) {
                                        continue
                                    }
                                }
                                // With zero or several matching children, the next node comes from
                                // y0.f_2.f(stack).
                                current = y0.f_2.f(stack)
                            }
                        }
                        node = node.h
                    }
                }
            }

            13 -> {
                val delegate = first as y0.P_2
                // The scope comes from q.l of the placeable when present; otherwise it is the
                // placementScope of the z0.w_2 returned by y0.J_2.a.
                val scope = delegate.a().q?.l ?: (y0.J_2.a(delegate.a) as z0.w_2).placementScope
                val request = second as y0.O_2
                val layerBlock = request.D
                // The two branches differ only in passing request.D or null as the last argument
                // to e0; both first call w0.W_2.a and combine request.E with placeable.h.
                if (layerBlock == null) {
                    val placeable = delegate.a()
                    val offset = request.E
                    val zIndex = request.F
                    w0.W_2.a(scope, placeable)
                    placeable.e0(T0.h_2.c(offset, placeable.h), zIndex, null)
                } else {
                    val placeable = delegate.a()
                    val offset = request.E
                    val zIndex = request.F
                    w0.W_2.a(scope, placeable)
                    placeable.e0(T0.h_2.c(offset, placeable.h), zIndex, layerBlock)
                }
            }

            14 -> {
                val block = (first as s0_2).d.k()
                // Nothing runs when d.k() yields null.
                if (block != null) {
                    val target = second as y0.T_2
                    block.invoke(y0.S_2(target))
                }
            }

            15 -> {
                (first as y1.m_2).e(second as x1.l_2, false)
            }

            16 -> {
                // The result of z0.w_2.e is returned rather than Unit.
                return z0.w_2.e(first as z0.w_2, second as KeyEvent)
            }

            17 -> {
                val composeView = first as z0.w_2
                val group = composeView.`getAndroidViewsHandler$ui_release`()
                val view = second as W0.p_2
                group.removeViewInLayout(view)
                val layoutNodeToHolder = composeView.`getAndroidViewsHandler$ui_release`().layoutNodeToHolder
                // The holder map is updated first because the layout node it removes is the key
                // then removed from layoutNodeToHolder; the view's accessibility importance is
                // afterwards reset to 0, IMPORTANT_FOR_ACCESSIBILITY_AUTO.
                val layoutNode = composeView.`getAndroidViewsHandler$ui_release`().holderToLayoutNode.remove(view)
                (layoutNodeToHolder as MutableMap<Any?, Any?>).remove(layoutNode)
                view.setImportantForAccessibility(0)
            }

            18 -> {
                val scrollScope = first as M0_2
                val horizontal = scrollScope.h
                val vertical = scrollScope.i
                val oldHorizontal = scrollScope.f
                val oldVertical = scrollScope.g
                // Each delta is the axis's current value minus the value stored in f or g, and a
                // missing axis or stored value gives 0. For example, a stored f of 100 and a
                // current horizontal value of 130 give deltaX 30.
                val deltaX = if (horizontal != null && oldHorizontal != null) {
                    (horizontal.a.invoke() as Number).toFloat() - oldHorizontal
                } else {
                    0.0f
                }
                val deltaY = if (vertical != null && oldVertical != null) {
                    (vertical.a.invoke() as Number).toFloat() - oldVertical
                } else {
                    0.0f
                }
                // Only a real change updates the focused node's screen bounds, invalidates d, and
                // passes the scrolled node's axes to q and r before calling s.
                if (deltaX != 0.0f || deltaY != 0.0f) {
                    val virtualId = scrollScope.d
                    val delegate = second as z0.J_2
                    val semanticsId = delegate.w(virtualId)
                    val focused = delegate.m().f(delegate.n) as O0_2?
                    if (focused != null) {
                        try {
                            val info = delegate.o
                            if (info != null) {
                                val rect = delegate.d(focused)
                                info.a.setBoundsInScreen(rect)
                            }
                        } catch (e: IllegalStateException) {
                            // The node may already be detached; its bounds are then left as they are.
                        }
                    }
                    delegate.d.invalidate()
                    val scrolled = delegate.m().f(semanticsId) as O0_2?
                    if (scrolled != null) {
                        val semantics = scrolled.a
                        if (semantics != null) {
                            val layoutNode = semantics.c
                            if (layoutNode != null) {
                                if (horizontal != null) {
                                    delegate.q.i(semanticsId, horizontal)
                                }
                                if (vertical != null) {
                                    delegate.r.i(semanticsId, vertical)
                                }
                                delegate.s(layoutNode)
                            }
                        }
                    }
                }
                // The stored values are refreshed on every call, whether or not anything moved, so
                // the next call measures from here.
                if (horizontal != null) {
                    scrollScope.f = horizontal.a.invoke() as Float
                }
                if (vertical != null) {
                    scrollScope.g = vertical.a.invoke() as Float
                }
            }

            19 -> {
                (first as z0.a_2).removeOnAttachStateChangeListener(second as O1.i_2)
            }

            else -> {
                // Every kind not matched above, including 20, lands here and calls m on first with
                // second.
                val observer = second as B1.c_2
                (first as androidx.lifecycle.O_2).m(observer)
            }
        }
        return Unit
    }
}
