/*
 * Wraps a Long and a target in a zero-argument call. kind 0 passes value to a Function1, kind 1
 * calls b on the target, and any other kind reaches a node through a().S0() and calls a(value) on
 * it.
 */
package app.trip.ui

import kotlin.jvm.internal.Lambda

class DeferredCall(
    val kind: Int,
    val value: Long,
    val target: Any?
) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            (target as Function1<Long, Any?>).invoke(value)
            Unit
        }
        1 -> (target as g0.t_2 as g0.V_2).b(value)
        else -> {
            val node = (target as y0.P_2).a().S0()!!
            node.a(value)
            Unit
        }
    }
}
