/*
 * Serves as a composable restart callback: each call renders MapRenderer2 again with the same
 * captured arguments, the given composer and updated change flags.
 */
package app.jalvenor

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

class ComposableRetrier(
    private val content: Function0<Unit>,
    private val modifier: Modifier,
    private val flags: Int,
    private val extra: Int,
    private val changed: Int,
    private val key: Int
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, invalid: Int) {
        // Sets the lowest bit of changed before updateChangedFlags; the invalid argument is not
        // used.
        val changedFlags = updateChangedFlags(changed or 1)
        MapRenderer2.render(
            content,
            modifier,
            flags,
            extra,
            composer,
            changedFlags,
            key
        )
    }
}
