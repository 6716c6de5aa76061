/*
 * Composable wrapper that holds a ledger, an edit flag, the callbacks and a view model, and
 * renders LedgerCategoryDialog with them unchanged.
 */
package app.expense.ui

import androidx.compose.runtime.Composable
import app.ui.support.LedgerCategoryDialog
import com.ixtanor.core.shared.XpLedger

class LedgerActionCallback(
    private val ledger: XpLedger,
    private val editing: Boolean,
    private val checker: (String, String) -> Unit,
    private val loader: (String) -> Unit,
    private val source: LedgerViewModel,
    private val action: () -> Unit
) {
    @Composable
    operator fun invoke() {
        LedgerCategoryDialog(ledger, editing, checker, loader, source, action)
    }
}
