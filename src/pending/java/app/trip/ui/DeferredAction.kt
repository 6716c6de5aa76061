/*
 * Zero-argument action that stores a target object and a Boolean. On invoke it casts the target to
 * the type that enabled selects, then either passes the Boolean on or uses it as a guard. The
 * first two constructors differ only in parameter order, while the Function0 constructor always
 * sets enabled to 7.
 */
package app.trip.ui

import android.os.Build
import kotlin.jvm.internal.Lambda

/** Action that applies [normalCasting] to [onUnblock]; [enabled] selects the variant. */
class DeferredAction : Lambda<Unit>, Function0<Unit> {
    val enabled: Int
    val onUnblock: Any
    val normalCasting: Boolean

    constructor(onUnblock: Any, normalCasting: Boolean, enabled: Int) : super(0) {
        this.enabled = enabled
        this.onUnblock = onUnblock
        this.normalCasting = normalCasting
    }

    constructor(normalCasting: Boolean, onUnblock: Any, enabled: Int) : super(0) {
        this.enabled = enabled
        this.normalCasting = normalCasting
        this.onUnblock = onUnblock
    }

    constructor(normalCasting: Boolean, onUnblock: Function0<*>) : super(0) {
        enabled = 7
        this.normalCasting = normalCasting
        this.onUnblock = onUnblock
    }

    override fun invoke() {
        when (enabled) {
            // Kinds 0, 1 and 7 call the target only when normalCasting is true. Kinds 2 to 6
            // forward the flag to the target instead.
            0 -> if (normalCasting) {
                (onUnblock as e0.q_2).b()
            }
            1 -> if (normalCasting) {
                (onUnblock as Function0<*>).invoke()
            }
            2 -> (onUnblock as N.x0_2).invoke(normalCasting)
            3 -> {
                val controller = onUnblock as H2.z_2
                controller.g.a(controller.b(), normalCasting)
            }
            4 -> {
                val controller = onUnblock as O2.q_2
                val webView = controller.k
                controller.j.a(webView, normalCasting)
            }
            5 -> {
                val window = (onUnblock as b.n_2).window
                if (window != null) {
                    window.decorView
                    // API level 30 and above use i1.U_2, and older levels use i1.T_2. Either
                    // controller then gets the same flag through D and C.
                    val controller: a3.s_2 = if (Build.VERSION.SDK_INT >= 30) {
                        i1.U_2(window)
                    } else {
                        i1.T_2(window)
                    }
                    controller.D(normalCasting)
                    controller.C(normalCasting)
                }
            }
            6 -> {
                val callback: b.u_2 = onUnblock as c.d_2
                callback.a = normalCasting
                val enabledChanged = callback.c
                if (enabledChanged != null) {
                    (enabledChanged as Function0<*>).invoke()
                }
            }
            // Kind 7 behaves like kind 1. Any kind above 7 passes the inverted flag to a
            // Function1, so true becomes false.
            7 -> if (normalCasting) {
                (onUnblock as Function0<*>).invoke()
            }
            else -> (onUnblock as Function1<Boolean, *>).invoke(!normalCasting)
        }
    }
}
