package app.trip.ui

import androidx.compose.runtime.MutableState
import app.expense.ui.ExpenseDraftModel
import app.expense.ui.ExpenseSelectionHandler
import app.expense.ui.LedgerAwardJob
import app.expense.ui.NavigationController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Parameterless actions launched later in [scope], chosen by [kind]. Kind 9 deletes the expense of
 * the open editor: the ledger it gives goes to [navigationActions] and [onDone] closes the editor.
 */
class DeferredAction2(
    private val scope: CoroutineScope,
    private val amountState: MutableState<String>,
    private val expenseState: ExpenseDraftModel,
    private val navigationActions: NavigationController,
    private val onDone: ExpenseSelectionHandler,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            9 -> scope.launch { LedgerAwardJob(expenseState, navigationActions, onDone)() }
            else -> throw IllegalStateException("kind $kind is not in this build")
        }
    }
}
