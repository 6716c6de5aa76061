/*
 * Lays out the expense form as one scrolling column: error and validation messages, the first text
 * field, the header, a text-field pair, payers, the payer and share editor or its read-only
 * preview, the receipt section and, for a saved expense, a delete button. Field values come from
 * the MutableState fields. Edits go back through InputChangeHandler and CallbackDispatcher, which
 * both get the model and the coroutine scope. The buttons and editors do not act on the model
 * themselves; they only set one of the Boolean flags to true.
 */
package app.expense.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.ledger.ui.LedgerUiHelpers
import kotlinx.coroutines.CoroutineScope

/**
 * Draws the expense form column inside the scaffold padding.
 */
class ExpenseFormContent(
    @JvmField val state: ExpenseDraftModel,
    @JvmField val group: List<*>,
    @JvmField val reportEditable: Boolean,
    @JvmField val debugScope: MutableState<String>,
    @JvmField val saving: CoroutineScope,
    @JvmField val openConnection: MutableState<Boolean>,
    @JvmField val tabState: MutableState<String>,
    @JvmField val currenciesState: MutableState<String>,
    @JvmField val historyState: MutableState<Boolean>,
    @JvmField val scale: MutableState<Boolean>,
    @JvmField val processScope: MutableState<Boolean>,
    @JvmField val tab: MutableState<Boolean>,
    @JvmField val detailState: MutableState<Boolean>,
    @JvmField val shouldOverwriteDate: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
            val modifier = Modifier
            // Scaffold padding is applied before the scroll, so the insets stay outside the
            // scrolling area. The 16dp side padding comes after the scroll and insets the content
            // itself.
            val columnModifier = modifier.padding(padding).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)
            Column(columnModifier, verticalArrangement = Arrangement.spacedBy(12.dp)) {
            val model = state
            val error = model.errorMessage
            if (error != null) {
                Text(error, modifier.testTag("expense.error"), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
            }
            // An empty validation message means there is nothing to show. Any non-empty text
            // appears in the muted colour, below the error if both are set.
            if (model.getValidationMessage().length > 0) {
                val text = model.getValidationMessage()
                Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            }
            val firstState = debugScope
            val firstValue = firstState.value as String
            val secondState = openConnection
            val scope = saving
            // Handler index 0 gets openConnection and debugScope, and the field shows debugScope's
            // current value.
            LedgerUiHelpers.showTextField(model, firstValue, InputChangeHandler(0, model, scope, secondState, firstState))
            ExpenseHeaderContent(model, group)()
            val leftState = tabState
            val leftValue = leftState.value as String
            val rightState = currenciesState
            val rightValue = rightState.value as String
            // Indexes 1 and 2 pair tabState with historyState and currenciesState with scale, so
            // each text in the pair has its own handler and flag.
            val leftUpdate = InputChangeHandler(1, model, scope, historyState, leftState)
            val rightUpdate = InputChangeHandler(2, model, scope, scale, rightState)
            val firstAction = CallbackDispatcher(0, model, scope)
            val secondAction = CallbackDispatcher(1, model, scope)
            LedgerUiHelpers.showTextFieldPair(
                model, leftValue, rightValue, reportEditable, leftUpdate, rightUpdate, firstAction, secondAction,
            )
            LedgerUiHelpers.showExpensePayers(model)
            val readOnly = model.saving
            // While the model is saving, the preview replaces the editor, so payers and shares
            // cannot change mid-save.
            if (!readOnly) {
                // remember keeps one lambda instance across recompositions, so the editor gets the
                // same callback each time.
                val firstCallback = remember { { processScope.value = true } }
                val secondCallback = remember { { tab.value = true } }
                LedgerUiHelpers.showPayersAndSharesEditor(model, firstCallback, secondCallback)
            } else {
                LedgerUiHelpers.showPayersAndSharesPreview(model)
            }
            val ocrCallback = remember { { detailState.value = true } }
            LedgerUiHelpers.showOcrSection(model, ocrCallback)
            // The delete button only shows for a saved expense that can still be edited.
            if (model.getDraft().expenseId != null && !model.saving) {
                val onDelete = remember { { shouldOverwriteDate.value = true } }
                TextButton(onDelete, modifier.fillMaxWidth().testTag("expense.delete")) {
                    ButtonLabelLambda.ErrorLabel(this)
                }
            }
            Spacer(modifier.height(24.dp))
            }
    }
}
