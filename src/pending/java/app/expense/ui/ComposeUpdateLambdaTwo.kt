/*
 * Re-invokes a draft section with the stored model: kinds 0 and 1 show the place section, and any
 * other kind shows the payers-and-shares preview, each with the stored flags plus the lowest bit.
 */
package app.expense.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.ledger.ui.showPayersAndSharesPreview
import app.ledger.ui.showPlaceSection
import kotlin.jvm.functions.Function2

class ComposeUpdateLambdaTwo(
    private val target: ExpenseDraftModel,
    private val flags: Int,
    private val kind: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        when (kind) {
            0, 1 -> showPlaceSection(target, composer, updateChangedFlags(flags or 1))
            else -> showPayersAndSharesPreview(target, composer, updateChangedFlags(flags or 1))
        }
    }
}
