/*
 * Composable restart block that re-invokes DayPickerDialog with the captured arguments and the
 * given composer. It ignores the incoming int and passes the saved changed flags, with the lowest
 * bit set, through updateChangedFlags.
 */
package app.jalvenor

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

class ItemsLayoutLambda(
    private val flagsA: Int,
    private val flagsB: Int,
    private val callback: Function1<Int, Unit>,
    private val content: Function0<Unit>,
    private val modifier: Modifier,
    private val items: List<DayPickerOption>,
    private val changed: Int,
    private val kind: Int,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(p1: Composer?, p2: Int) {
        DayPickerDialog(flagsA, flagsB, callback, content, modifier, items, p1, updateChangedFlags(changed or 1))
    }
}
