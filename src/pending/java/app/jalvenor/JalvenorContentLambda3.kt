/*
 * Re-runs OverviewAllButton with its captured arguments each time Compose invokes this lambda with
 * a composer.
 */
package app.jalvenor

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

internal class JalvenorContentLambda3(private val flags: Int, private val content: () -> Unit, private val modifier: Modifier, private val style: (Composer, Int) -> Unit, private val changedBits: Int, private val defaultBits: Int) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // The incoming changed value is unused; the stored changedBits get the low bit set before
        // updateChangedFlags, and defaultBits pass through raw.
        val updatedChanged = updateChangedFlags(changedBits or 1)
        JalvenorHelpers.OverviewAllButton(flags, content, modifier, style, composer, updatedChanged, defaultBits)
    }
}
