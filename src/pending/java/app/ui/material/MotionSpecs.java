/*
 * Chooses an animation spec from two interaction states, then either animates a c_2 to a target or
 * sets it without a spec. Three p0_2 specs are built once at class load. fastSpec uses 120 with
 * n.A_2.a. mediumSpec (150) and slowSpec (120) share one v_2 easing. animateByState consults
 * toState first and falls back to fromState only when toState is null; an unmatched type yields no
 * spec.
 */
package app.ui.material;

import n.c_2;
import n.p0_2;
import n.v_2;

import s.b_2;
import s.d_2;
import s.g_2;
import s.i_2;
import s.m_2;

import T0.e_2;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public abstract class MotionSpecs {
    public static final p0_2 fastSpec;
    public static final p0_2 mediumSpec;
    public static final p0_2 slowSpec;

    static {
        v_2 easing = new v_2(0.4f, 0.0f, 0.6f, 1.0f);
        fastSpec = new p0_2(120, n.A_2.a, 2);
        mediumSpec = new p0_2(150, easing, 2);
        slowSpec = new p0_2(120, easing, 2);
    }

    public static final Object animateByState(c_2 animatable, float target, i_2 fromState, i_2 toState, SuspendLambda continuation) {
        p0_2 spec;
        // A non-null toState decides alone: m_2, b_2, g_2 and d_2 give fastSpec, any other type
        // gives no spec, and fromState is never read.
        if (toState != null) {
            spec = fastSpec;
            if (!(toState instanceof m_2) && !(toState instanceof b_2) && !(toState instanceof g_2) && !(toState instanceof d_2)) {
                spec = null;
            }
        } else if (fromState == null) {
            spec = null;
        } else if (fromState instanceof m_2 || (fromState instanceof b_2)) {
            spec = mediumSpec;
        } else if (fromState instanceof g_2) {
            spec = slowSpec;
        } else if (fromState instanceof d_2) {
            spec = mediumSpec;
        } else {
            spec = null;
        }
        Unit unit = Unit.INSTANCE;
        if (spec != null) {
            // c_2.c gets null as its fourth argument and 12 as its last. Its result is returned
            // only when it is COROUTINE_SUSPENDED; otherwise Unit is returned.
            Object animate = c_2.c(animatable, new e_2(target), spec, null, continuation, 12);
            return animate == CoroutineSingletons.COROUTINE_SUSPENDED ? animate : unit;
        }
        // Without a spec, animatable.f receives the target instead, and the result is mapped to
        // COROUTINE_SUSPENDED or Unit the same way.
        Object snapTo = animatable.f(new e_2(target), continuation);
        return snapTo == CoroutineSingletons.COROUTINE_SUSPENDED ? snapTo : unit;
    }
}
