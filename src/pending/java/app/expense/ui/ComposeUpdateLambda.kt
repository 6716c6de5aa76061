/*
 * Re-invokes showOcrSection with the stored draft model and content. Both kind branches make the
 * same call and pass the stored flags with the lowest bit set instead of the incoming changed
 * value.
 */
package app.expense.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.ledger.ui.showOcrSection
import kotlin.jvm.functions.Function2

class ComposeUpdateLambda(
    private val target: ExpenseDraftModel,
    private val content: () -> Unit,
    private val flags: Int,
    private val kind: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        when (kind) {
            0 -> showOcrSection(target, content, composer, updateChangedFlags(flags or 1))
            else -> showOcrSection(target, content, composer, updateChangedFlags(flags or 1))
        }
    }
}
