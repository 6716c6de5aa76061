/*
 * Composable wrapper that passes the draft model and an untyped item list to the shared
 * category-list renderer on every recomposition.
 */
package app.expense.ui

import androidx.compose.runtime.Composable
import app.ledger.ui.LedgerUiHelpers

/**
 * 重组时重新绘制分类列表。
 */
class ExpenseHeaderContent(
    private val ledgerSource: ExpenseDraftModel,
    private val items: List<*>
) {
    @Composable
    operator fun invoke() {
        LedgerUiHelpers.showCategoryList(ledgerSource, items)
    }
}
