/*
 * Builds the expense screen as a Scaffold whose top bar comes from ExpenseScreenComposable and
 * whose body is ExpenseFormContent, given the Scaffold's content padding. Both pieces get the
 * model and the coroutine scope held in detailState. Every other field goes to just one of them.
 */
package app.expense.ui

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Builds the expense screen scaffold with its top bar and form content.
 */
class ExpenseScreenContent(
    @JvmField val cornerRadius: ExpenseDraftModel,
    @JvmField val location: ExpenseSelectionHandler,
    @JvmField val onClick: MutableState<String>,
    @JvmField val detailState: CoroutineScope,
    @JvmField val navigator: NavigationController,
    @JvmField val switchState: List<*>,
    @JvmField val injectView: Boolean,
    @JvmField val containerOffset: MutableState<String>,
    @JvmField val scrollState: MutableState<Boolean>,
    @JvmField val kotlinx: MutableState<String>,
    @JvmField val scale: MutableState<String>,
    @JvmField val rotation: MutableState<Boolean>,
    @JvmField val value: MutableState<Boolean>,
    @JvmField val processScope: MutableState<Boolean>,
    @JvmField val tab: MutableState<Boolean>,
    @JvmField val ocrState: MutableState<Boolean>,
    @JvmField val shouldOverwriteDate: MutableState<Boolean>,
    @JvmField val leaveOpen: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
            val topBar: @Composable () -> Unit = {
                ExpenseScreenComposable(cornerRadius, location, onClick, detailState, navigator, leaveOpen)()
            }
            // Arguments are passed by position, and the names differ from the form's own.
            // containerOffset feeds the first text field, kotlinx and scale feed the field pair,
            // and ocrState becomes the receipt section's flag, so the order must stay in step with
            // ExpenseFormContent.
            Scaffold(topBar = topBar) { padding ->
                ExpenseFormContent(
                    cornerRadius, switchState, injectView, containerOffset, detailState, scrollState, kotlinx,
                    scale, rotation, value, processScope, tab, ocrState, shouldOverwriteDate,
                )(padding)
            }
    }
}
