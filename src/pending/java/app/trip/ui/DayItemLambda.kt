/*
 * Captures the arguments of one J.v1_2.f call and repeats that call with the given composer
 * whenever invoked. Only the stored `$changed`, with its lowest bit set and passed through
 * N.d_2.d0, supplies the flags, so the changed argument of invoke has no effect.
 */
package app.trip.ui

// Restarts the composable with its captured arguments and changed flags
class DayItemLambda(
    val `$listState`: u.v_2,
    val `$selectedValue`: Long?,
    val `$onSelect`: Function1<*, *>,
    val `$onScroll`: Function1<*, *>,
    val `$model`: K.v_2,
    val `$range`: E3.d_2,
    val `$formatter`: J.G0_2,
    val `$filter`: J.y0_2,
    val `$colors`: J.x0_2,
    val `$changed`: Int
) : Function2<N.p_2, Int, Unit> {
    override fun invoke(composer: N.p_2, changed: Int) {
        val flags = N.d_2.d0(`$changed` or 1)
        J.v1_2.f(
            `$listState`,
            `$selectedValue`,
            `$onSelect`,
            `$onScroll`,
            `$model`,
            `$range`,
            `$formatter`,
            `$filter`,
            `$colors`,
            composer,
            flags
        )
    }
}
