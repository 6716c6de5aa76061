/*
 * Builds N.d_2.R(false, N.V_2.i) on each call. Kinds 0 and 1, and so both shared instances,
 * produce the same result.
 */
package app.account

class FalseStateSupplier(@JvmField val kind: Int) : kotlin.jvm.functions.Function0<Any?> {
    override fun invoke(): Any? =
        if (kind == 0) N.d_2.R(false, N.V_2.i) else N.d_2.R(false, N.V_2.i)

    companion object {
        @kotlin.jvm.JvmField
        val falseStateFirst = FalseStateSupplier(0)

        @kotlin.jvm.JvmField
        val falseStateSecond = FalseStateSupplier(1)
    }
}
