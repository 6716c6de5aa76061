/*
 * Click callback that saves the expense through LedgerUiHelpers with the model, done handler and
 * amount state; both kind branches make the same call.
 */
package app.expense.ui

import androidx.compose.runtime.MutableState
import app.ledger.ui.LedgerUiHelpers
import kotlin.Function0

class SaveExpenseAction(
    private val expenseState: ExpenseDraftModel,
    private val onDone: ExpenseSelectionHandler,
    private val amountState: MutableState<String>,
    private val kind: Int,
) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> LedgerUiHelpers.saveExpense(expenseState, onDone, amountState)
            else -> LedgerUiHelpers.saveExpense(expenseState, onDone, amountState)
        }
    }
}
