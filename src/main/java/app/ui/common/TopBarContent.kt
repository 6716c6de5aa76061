package app.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import app.expense.ui.ActionButtonContent
import app.expense.ui.ExpenseDraftModel
import app.expense.ui.ExpenseSelectionHandler
import app.expense.ui.LedgerRefreshJob
import app.expense.ui.NavigationController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The expense editor's close button: it asks first whether to keep or discard the expense ([leaveOpen]). */
class TopBarNavigationContent(
    private val expenseState: ExpenseDraftModel,
    private val leaveOpen: MutableState<Boolean>,
    private val amountState: MutableState<String>,
    private val kind: Int,
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = { leaveOpen.value = true }, modifier = Modifier.testTag("expense.close")) {
            Icon(Icons.Filled.Close, contentDescription = null)
        }
    }
}

/**
 * The expense editor's save button: the draft is submitted, the ledger it gives goes to
 * [navigationActions] and the editor closes. A read-only or busy draft can't be saved.
 */
class TopBarActionsContent(
    private val expenseState: ExpenseDraftModel,
    private val scope: CoroutineScope,
    private val navigationActions: NavigationController,
    private val onDone: ExpenseSelectionHandler,
    private val kind: Int,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = { scope.launch { LedgerRefreshJob(expenseState, navigationActions, onDone).run() } },
            modifier = Modifier.testTag("expense.save"),
            enabled = !expenseState.saving && !expenseState.submitting,
        ) {
            ActionButtonContent(1, expenseState)()
        }
    }
}
