/*
 * Supplies default values on demand. Each instance is a zero-argument function whose caseIndex
 * picks a constant or a freshly built object. The companion object holds one shared instance for
 * each of cases 0 through 18.
 */
package app.trip.ui

import J.P3_2
import J.b0_2
import J.p4_2
import J.r5
import java.util.UUID
import kotlin.jvm.internal.Lambda

/**
 * Every companion instance passes arity 0. caseIndex alone decides the value.
 */
class DefaultValueSupplier(
    arity: Int,
    val caseIndex: Int
) : Lambda<Any?>(arity), Function0<Any?> {
    /**
     * The value is built again on every call, so cases that construct objects return a new object
     * each time.
     */
    override fun invoke(): Any? = when (caseIndex) {
        0 -> b0_2(
            M.a_2.t, M.a_2.j, M.a_2.u, M.a_2.k, M.a_2.e, M.a_2.w, M.a_2.l, M.a_2.x, M.a_2.m, M.a_2.H,
            M.a_2.p, M.a_2.I, M.a_2.q, M.a_2.a, M.a_2.g, M.a_2.y, M.a_2.n, M.a_2.G, M.a_2.o, M.a_2.t,
            M.a_2.f, M.a_2.d, M.a_2.b, M.a_2.h, M.a_2.c, M.a_2.i, M.a_2.r, M.a_2.s, M.a_2.v, M.a_2.z,
            M.a_2.F, M.a_2.A, M.a_2.B, M.a_2.C, M.a_2.D, M.a_2.E
        )
        1 -> true
        2 -> g0.y_2(g0.y_2.b)
        3 -> N.d_2.R("", N.V_2.i)
        4 -> N.d_2.R(false, N.V_2.i)
        5 -> 0.0f
        6 -> 0.0f
        7 -> 0.0f
        8 -> 0.0f
        9 -> true
        10 -> T0.e_2(48)
        11 -> false
        // Each invoke returns a different random UUID, so callers that keep one id must store it
        // themselves.
        12 -> UUID.randomUUID()
        13 -> P3_2()
        14 -> false
        15 -> p4_2()
        16 -> T0.e_2(0)
        17 -> M.K_2.a
        18 -> r5(null, null, null, null, null, 32767)
        // Case 19 returns Unit, and any index outside 0 to 19 returns 0.0f. The companion object
        // has no instance for case 19.
        19 -> Unit
        else -> 0.0f
    }

    /**
     * Instances with the same result, such as firstZero through fourthZero, are still distinct
     * objects.
     */
    companion object {
        @JvmField val colorScheme = DefaultValueSupplier(0, 0)
        @JvmField val firstTrue = DefaultValueSupplier(0, 1)
        @JvmField val defaultColor = DefaultValueSupplier(0, 2)
        @JvmField val emptyTextState = DefaultValueSupplier(0, 3)
        @JvmField val falseState = DefaultValueSupplier(0, 4)
        @JvmField val firstZero = DefaultValueSupplier(0, 5)
        @JvmField val secondZero = DefaultValueSupplier(0, 6)
        @JvmField val thirdZero = DefaultValueSupplier(0, 7)
        @JvmField val fourthZero = DefaultValueSupplier(0, 8)
        @JvmField val secondTrue = DefaultValueSupplier(0, 9)
        @JvmField val fortyEightUnit = DefaultValueSupplier(0, 10)
        @JvmField val firstFalse = DefaultValueSupplier(0, 11)
        @JvmField val randomId = DefaultValueSupplier(0, 12)
        @JvmField val firstHolder = DefaultValueSupplier(0, 13)
        @JvmField val secondFalse = DefaultValueSupplier(0, 14)
        @JvmField val secondHolder = DefaultValueSupplier(0, 15)
        @JvmField val zeroUnit = DefaultValueSupplier(0, 16)
        @JvmField val defaultToken = DefaultValueSupplier(0, 17)
        @JvmField val defaultStyles = DefaultValueSupplier(0, 18)
    }
}
