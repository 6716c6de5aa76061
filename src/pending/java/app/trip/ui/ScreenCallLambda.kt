/*
 * Re-runs one of four composable functions with arguments captured at construction, taking the
 * composer from the first call argument. Each constructor fixes `kind`, either to a constant or to
 * the caller's value, and `invoke` uses it to choose the target and the casts applied to the
 * shared fields. Every branch ignores the second argument and returns `m3.p_2.a`.
 */
package app.trip.ui

import J.v1_2
import com.ixtanor.core.shared.XpLedgerBudget

/** Lambdas that call a composable again with its captured arguments; [kind] selects the target. */
class ScreenCallLambda : kotlin.jvm.internal.m_2, z3.e_2 {
    /**
     * `invoke` maps 0, 1 and 2 to their own targets, and any other value falls through to the
     * `else` branch.
     */
    @JvmField val kind: Int
    @JvmField val budget: Int
    @JvmField val primary: Any?
    @JvmField val enabled: Boolean
    @JvmField val secondary: Any?
    @JvmField val action: m3.c_2?

    constructor(budget: Int, primary: XpLedgerBudget?, enabled: Boolean, secondary: T2.k0_2?, action: T2.l0_2?, defaults: Int) : super(2) {
        kind = 2
        this.budget = budget
        this.primary = primary
        this.enabled = enabled
        this.secondary = secondary
        this.action = action
    }

    /**
     * The only constructor whose caller supplies `kind`, with `budget` placed second to last.
     */
    constructor(primary: Any?, enabled: Boolean, secondary: Any?, action: m3.c_2?, budget: Int, kind: Int) : super(2) {
        this.kind = kind
        this.primary = primary
        this.enabled = enabled
        this.secondary = secondary
        this.action = action
        this.budget = budget
    }

    /**
     * Fixes `kind` to 3, which reaches the `else` branch; a non-null `action` must also be an
     * `m3.c_2` or the cast throws.
     */
    constructor(primary: String?, enabled: Boolean, secondary: p.a_2?, action: z3.a_2?, budget: Int) : super(2) {
        kind = 3
        this.primary = primary
        this.enabled = enabled
        this.secondary = secondary
        this.action = action as m3.c_2?
        this.budget = budget
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = p1 as N.p_2
                // Sets the lowest bit of `budget` before `d0`; for example, a budget of 6 becomes
                // 7.
                val updatedChanged = N.d_2.d0(budget or 1)
                v1_2.n(primary as z3.a_2?, enabled, secondary as Z.n_2?, action as V.a_2?, composer, updatedChanged)
            }
            1 -> {
                val composer = p1 as N.p_2
                val updatedChanged = N.d_2.d0(budget or 1)
                Z3.l_2.e(primary as T2.O0_2?, enabled, secondary as T2.w0_2?, action as N.x0_2?, composer, updatedChanged)
            }
            2 -> {
                val composer = p1 as N.p_2
                // Unlike the other branches, `budget` is passed as an ordinary argument here, and
                // `d0` receives the constant 4161.
                a.a_2.b(
                    budget,
                    primary as XpLedgerBudget?,
                    enabled,
                    secondary as T2.k0_2?,
                    action as T2.l0_2?,
                    composer,
                    N.d_2.d0(4161),
                )
            }
            else -> {
                val composer = p1 as N.p_2
                p.n_2.b(
                    primary as String?,
                    enabled,
                    secondary as p.a_2?,
                    action as z3.a_2?,
                    composer,
                    N.d_2.d0(budget or 1),
                )
            }
        }
        return m3.p_2.a
    }
}
