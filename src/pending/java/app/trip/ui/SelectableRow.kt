/*
 * Invoked with a composer, this lambda calls N4.b with the captured colors, click handler,
 * content, modifier, selected and enabled. It passes N.d_2.d0(24577) as the key rather than the
 * incoming flags.
 */
package app.trip.ui

import J.N4
import handlers.RowClickHandler
import kotlin.jvm.internal.Lambda

/** Restarts the N4 composable with its captured arguments. */
class SelectableRow(
    flags: Int,
    val color: Long,
    val contentColor: Long,
    val onClick: RowClickHandler,
    val content: V.a_2,
    val modifier: Z.q_2,
    val selected: Boolean,
    val enabled: Boolean,
) : Lambda<Unit>(2), Function2<Any?, Any?, Unit> {

    override fun invoke(p1: Any?, p2: Any?) {
        val composer = p1 as N.p_2
        (p2 as Number).toInt()
        val key = N.d_2.d0(24577)
        N4.b(key, color, contentColor, composer, onClick, content, modifier, selected, enabled)
    }
}
