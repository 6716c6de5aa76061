/*
 * Composes either a delete-confirmation button or the expense editor's top app bar, chosen by a
 * private kind fixed by which public constructor is used. The first constructor gives kind 0 and
 * no leaveOpen state; the second gives kind 1 with one. The button's click goes to DeferredAction2
 * with the scope, amount state, model, navigation and done handler. The bar's title reuses
 * ExpenseHeaderContent2 with kind 0, and its navigation icon and actions come from the shared
 * top-bar helpers.
 */
package app.expense.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import app.trip.ui.DeferredAction2
import app.ui.common.TopBarActionsContent
import app.ui.common.TopBarNavigationContent
import kotlinx.coroutines.CoroutineScope

class ExpenseScreenComposable private constructor(
    // 0: delete confirmation button, otherwise: top app bar
    private val kind: Int,
    private val scope: CoroutineScope,
    private val amountState: MutableState<String>,
    private val expenseState: ExpenseDraftModel,
    private val navigationActions: NavigationController,
    private val onDone: ExpenseSelectionHandler,
    private val leaveOpen: MutableState<Boolean>?,
) {
    constructor(
        scope: CoroutineScope,
        amountState: MutableState<String>,
        expenseState: ExpenseDraftModel,
        navigationActions: NavigationController,
        onDone: ExpenseSelectionHandler,
    ) : this(0, scope, amountState, expenseState, navigationActions, onDone, null)

    /**
     * Only constructor that supplies leaveOpen; the top app bar branch asserts it is non-null, so
     * that branch must be built through here.
     */
    constructor(
        expenseState: ExpenseDraftModel,
        onDone: ExpenseSelectionHandler,
        amountState: MutableState<String>,
        scope: CoroutineScope,
        navigationActions: NavigationController,
        leaveOpen: MutableState<Boolean>,
    ) : this(1, scope, amountState, expenseState, navigationActions, onDone, leaveOpen)

    /**
     * TopAppBar is an experimental Material3 API, so the opt-in is required.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> TextButton(
                onClick = DeferredAction2(scope, amountState, expenseState, navigationActions, onDone, 9),
                modifier = Modifier.testTag("expense.delete.confirm"),
                content = ExpenseComposableSingletons.deleteConfirmContent,
            )
            else -> TopAppBar(
                title = { ExpenseHeaderContent2(expenseState, 0)() },
                navigationIcon = { TopBarNavigationContent(expenseState, leaveOpen!!, amountState, 15)() },
                actions = { TopBarActionsContent(expenseState, scope, navigationActions, onDone, 12)() },
            )
        }
    }
}
