/*
 * Repeats one J.d2_2.a call with the captured contents, colors and two Float values. The flags
 * always come from N.d_2.d0(24583), so neither the constructor's changed nor the changed argument
 * of invoke affects the call.
 */
package app.trip.ui

// Restarts the composable with its captured arguments and fixed changed flags
class ItemRowLambda(
    val `$content`: V.a_2,
    val `$modifier`: Z.q_2,
    val `$secondContent`: V.a_2,
    val `$thirdContent`: V.a_2,
    val `$colors`: J.X1_2,
    val `$firstDp`: Float,
    val `$secondDp`: Float,
    @Suppress("UNUSED_PARAMETER") changed: Int
) : Function2<N.p_2, Int, Unit> {
    override fun invoke(composer: N.p_2, changed: Int) {
        val flags = N.d_2.d0(24583)
        J.d2_2.a(`$content`, `$modifier`, `$secondContent`, `$thirdContent`, `$colors`, `$firstDp`, `$secondDp`, composer, flags)
    }
}
