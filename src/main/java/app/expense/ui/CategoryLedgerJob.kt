/*
 * Calls updateDraft with selector 4 and the category's id, passing an empty string when the id is
 * null.
 */
package app.expense.ui

import com.ixtanor.core.shared.XpLedgerCategory

class CategoryLedgerJob(
    private val ledgerSource: ExpenseDraftModel,
    private val category: XpLedgerCategory
) {
    suspend operator fun invoke() { ledgerSource.updateDraft(4, category.id ?: "") }
}
