/*
 * Maps each kind to one action on target and payload, gated by the editing flag and, for kind 0,
 * by textState.b(). Kind 0 returns true, and every other kind returns m3.p_2.a.
 */
package app.ui

import com.ixtanor.core.shared.XpCanvasListItem

class TripCallbacks(
    val target: Any?,
    val payload: Any?,
    val editing: Boolean,
    val kind: Int
) : kotlin.jvm.internal.m_2(0), z3.a_2 {

    /**
     * This constructor takes editing first and passes the arguments on in the order the primary
     * constructor expects.
     */
    constructor(editing: Boolean, target: Any?, payload: Any?, kind: Int) : this(target, payload, editing, kind)

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val textState = target as A.u0_2
                // For kind 0, when b() is false only the payload's b() runs. When b() is true and
                // editing is false, the session's b() runs only if c is non-null. The result is
                // true on every path.
                if (!textState.b()) {
                    (payload as e0.q_2).b()
                } else if (!editing) {
                    val inputSession = textState.c
                    if (inputSession != null) {
                        (inputSession as z0.n0_2).b()
                    }
                }
                return true
            }
            1 -> {
                val state = J.k2_2()
                (target as N.b0_2).value = state

                // The callback gets the inverse of editing, after the target holder has been given
                // a fresh J.k2_2 value. For example, editing false gives true.
                val isSuccess = !editing
                (payload as z3.c_2).invoke(isSuccess)

                return m3.p_2.a
            }
            2 -> {
                // The target item is stored into the payload holder only when editing is false.
                if (!editing) {
                    (payload as N.b0_2).value = target as XpCanvasListItem
                }
                return m3.p_2.a
            }
            else -> {
                // Any kind other than 0, 1 or 2 passes the payload string to target.a.c, and only
                // when editing is true.
                if (editing) {
                    (target as B1.f_2).a.c(payload as String)
                }
                return m3.p_2.a
            }
        }
    }
}
