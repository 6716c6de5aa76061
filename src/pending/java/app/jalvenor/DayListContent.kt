/*
 * Composer-level content that draws the string items as a chip row through stringChipRow; both
 * variant branches make the same call.
 */
package app.jalvenor

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags

class DayListContent(
    private val items: List<String>,
    private val itemAction: StringAction,
    private val selectedIndex: Int,
    private val variant: Int,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        when (variant) {
            0 -> {
                // selectedIndex with its lowest bit forced on is used for the flags, so index 2
                // becomes 3; the changed argument is not read.
                val flags = updateChangedFlags(selectedIndex or 1)
                stringChipRow(items, itemAction, composer, flags)
            }
            else -> {
                val flags = updateChangedFlags(selectedIndex or 1)
                stringChipRow(items, itemAction, composer, flags)
            }
        }
    }
}
