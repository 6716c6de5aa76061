package app.expense.ui

import androidx.compose.runtime.Composable
import com.ixtanor.core.shared.XpLedger

class LedgerActionCallback(
    private val ledger: XpLedger,
    private val editing: Boolean,
    private val checker: InputChecker,
    private val loader: LedgerLoader,
    private val source: ErrorCallback,
    private val action: () -> Unit
) {
    @Composable
    operator fun invoke() {
        LedgerCategoryDialog(ledger, editing, checker, loader, source, action)
    }
}
