/*
 * Holds every argument of one J.a0_2.b call and repeats that call when invoked, passing the
 * supplied composer and flags derived from the two stored changed values.
 */
package app.trip.ui

// Restarts the composable with its captured arguments and changed flags
class ContentRowLambda(
    val `$selected`: Boolean,
    val `$modifier`: Z.q_2,
    val `$onClick`: Function0<*>,
    val `$enabled`: Boolean,
    val `$label`: V.a_2,
    val `$textStyle`: H0.O_2,
    val `$shape`: g0.X_2,
    val `$colors`: J.k4_2,
    val `$elevation`: J.n4_2,
    val `$border`: o.u_2,
    val `$minHeight`: Float,
    val `$contentPadding`: t.i0_2,
    val `$changed`: Int,
    val `$changed1`: Int
) : Function2<N.p_2, Int, Unit> {
    override fun invoke(composer: N.p_2, changed: Int) {
        // The lowest bit of `$changed` is forced on before N.d_2.d0 is applied, while `$changed1`
        // is passed through N.d_2.d0 without that bit; the changed argument of invoke is not used.
        val flags = N.d_2.d0(`$changed` or 1)
        val flags1 = N.d_2.d0(`$changed1`)
        J.a0_2.b(
            `$selected`,
            `$modifier`,
            `$onClick`,
            `$enabled`,
            `$label`,
            `$textStyle`,
            `$shape`,
            `$colors`,
            `$elevation`,
            `$border`,
            `$minHeight`,
            `$contentPadding`,
            composer,
            flags,
            flags1
        )
    }
}
