/*
 * Compose bodies for the ledger's sheets and confirmation dialogs, each drawn inside the shared
 * SheetColumn with its own test tag. All state comes from the caller as MutableState holders, and
 * the sheets read and write them directly: typed text, the chosen currency or icon, an error
 * message, a submitting flag and the id of a category waiting for delete confirmation. Saving work
 * runs in the caller's CoroutineScope. While it runs, the submitting flag disables the inputs and
 * the save button. Deleting a category takes two steps: the list sheet only marks the id, and the
 * DeleteCategory* composables supply the confirmation's buttons, title and message, which clear
 * the mark and then delete or cancel.
 */
@file:OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)

package app.ui.support

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.R
import app.categories.categoryIcon
import app.expense.ui.ButtonLabelLambda
import app.expense.ui.InputChecker
import app.expense.ui.LedgerViewModel
import app.expense.ui.SubmitFormJob
import app.expense.ui.ValidateInputJob
import app.ui.ActionLambda
import com.ixtanor.core.shared.CategoryIconNames
import com.ixtanor.core.shared.LedgerFormat
import com.ixtanor.core.shared.XpLedger
import common.LedgerShareState
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ledger.CategoryCreateRequest
import ledger.LedgerEntry

/*
 * The bodies of the ledger's sheets and dialogs (BudgetEditorDialog, LedgerCategoryDialog,
 * ProfileNameEditor, LedgerEntrySheet, LedgerScreenSheet in UiHelpersKt).
 */

@Composable
private fun SheetColumn(tag: String, content: @Composable () -> Unit) {
    // Shared layout of every sheet body: full width, 20dp side padding, 24dp bottom padding and
    // 12dp between children. The tag lets UI tests find each sheet.
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 24.dp).testTag(tag),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) { content() }
}

/** Amount and currency of a budget; a valid amount goes to [onSave] in cents and the sheet closes. */
@Composable
fun BudgetEditorSheetContent(
    title: String,
    saving: Boolean,
    error: MutableState<String?>,
    amount: MutableState<String>,
    submitting: MutableState<Boolean>,
    currency: MutableState<String>,
    onDismiss: () -> Unit,
    scope: CoroutineScope,
    onSave: (Long, String) -> Unit,
) {
    // Resolved during composition because stringResource can't be called from the onClick lambda
    // where the error is set.
    val invalid = stringResource(2131624137)
    SheetColumn("budget.sheet") {
        Text(title, style = MaterialTheme.typography.titleMedium)
        // Typing clears any shown error, so a rejected amount's message goes away as soon as the
        // user edits it. The field is disabled while the caller is saving or while this sheet's
        // own save runs.
        OutlinedTextField(
            value = amount.value,
            onValueChange = {
                amount.value = it
                error.value = null
            },
            modifier = Modifier.fillMaxWidth().testTag("budget.amount"),
            enabled = !saving && !submitting.value,
            label = { Text(stringResource(R.string.budget_amount)) },
            prefix = { Text(LedgerFormat.symbol(currency.value)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
        // One chip per code in LedgerFormat.currencies. The chip whose code equals currency.value
        // is selected, and the amount field's prefix follows the same value.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            LedgerFormat.currencies.forEach { code ->
                FilterChip(selected = currency.value == code, onClick = { currency.value = code }, label = { Text(code) })
            }
        }
        val message = error.value
        if (message != null) {
            Text(message, Modifier.testTag("budget.error"), color = MaterialTheme.colorScheme.error)
        }
        // The conversion to cents runs only on the branch where isValidAmount passed. Otherwise
        // BigDecimal would throw on text that isn't a number, so the check has to come first.
        Button(
            onClick = {
                if (!isValidAmount(amount)) {
                    error.value = invalid
                } else {
                    // submitting goes true before the coroutine starts, which disables the field
                    // and this button so a second tap can't start another save.
                    submitting.value = true
                    scope.launch {
                        // Cents come from moving the decimal point two places and dropping any
                        // remaining fraction: "12.5" gives 1250, and "12.345" gives 1234 because
                        // toLong truncates. onSave finishes before the flag is reset and the sheet
                        // is dismissed.
                        onSave(BigDecimal(amount.value).movePointRight(2).toLong(), currency.value)
                        submitting.value = false
                        onDismiss()
                    }
                }
            },
            modifier = Modifier.fillMaxWidth().testTag("budget.save"),
            enabled = !saving && !submitting.value,
        ) {
            Text(stringResource(R.string.ledger_budget_save))
        }
    }
}

/** The ledger's categories: a custom one can be deleted (archived), and a new one added. */
@Composable
fun LedgerCategoriesSheetContent(
    viewModel: LedgerViewModel,
    ledger: XpLedger,
    busy: Boolean,
    categoryError: MutableState<String?>,
    pendingDeleteId: MutableState<String?>,
    showAddCategory: MutableState<Boolean>,
) {
    // The view model's current ledger wins over the passed-in one, so the list reflects changes
    // made since the sheet opened. The parameter is only the fallback while the view model holds
    // null.
    val current = viewModel.ledger.value ?: ledger
    SheetColumn("ledger.categories.sheet") {
        Text(stringResource(R.string.ledger_categories), style = MaterialTheme.typography.titleMedium)
        // Archived categories are not listed.
        current.categories.filter { !it.archived }.forEach { category ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Icon(categoryIcon(category.icon), contentDescription = null, modifier = Modifier.size(20.dp))
                Spacer(Modifier.width(12.dp))
                Text(category.name.orEmpty(), Modifier.weight(1f))
                // Only categories with canArchive get a delete button. Tapping it deletes nothing:
                // it stores the id in pendingDeleteId for the confirmation. This button and the
                // add button are both disabled while busy.
                if (category.canArchive) {
                    TextButton(
                        onClick = { pendingDeleteId.value = category.id },
                        enabled = !busy,
                        modifier = Modifier.testTag("category.delete." + category.id),
                    ) {
                        Text(stringResource(2131624165), color = MaterialTheme.colorScheme.error)
                    }
                }
            }
        }
        // The category error appears below the list and stays until something else clears it, such
        // as DeleteCategoryConfirmButton.
        val message = categoryError.value
        if (message != null) {
            Text(message, color = MaterialTheme.colorScheme.error)
        }
        TextButton(onClick = { showAddCategory.value = true }, enabled = !busy, modifier = Modifier.testTag("category.add")) {
            ButtonLabelLambda.AddLabel(this)
        }
    }
}

/**
 * Name and icon of a new category. Saving runs the request's checker (none accepts everything);
 * a passed check hands name and icon to the request and closes the sheet.
 */
@Composable
fun CategoryCreateSheetContent(
    error: MutableState<String?>,
    name: MutableState<String>,
    submitting: MutableState<Boolean>,
    icon: MutableState<String>,
    onDismiss: () -> Unit,
    canSubmit: Boolean,
    scope: CoroutineScope,
    request: CategoryCreateRequest,
    title: String,
) {
    // Resolved here because the click handler can't call stringResource. It is handed to
    // SubmitFormJob together with the states that job receives.
    val refused = stringResource(R.string.ledger_category_refused)
    SheetColumn("category.create") {
        Text(title, style = MaterialTheme.typography.titleMedium)
        // Editing the name clears the local error. The field is locked while a submit runs.
        OutlinedTextField(
            value = name.value,
            onValueChange = {
                name.value = it
                error.value = null
            },
            modifier = Modifier.fillMaxWidth().testTag("category.name"),
            enabled = !submitting.value,
            label = { Text(stringResource(R.string.category_name)) },
            singleLine = true,
        )
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip per name in CategoryIconNames.INSTANCE.choices. icon.value holds the chosen
            // name, and each chip's label is the icon itself, with its name as content
            // description.
            CategoryIconNames.INSTANCE.choices.forEach { choice ->
                FilterChip(
                    selected = icon.value == choice,
                    onClick = { icon.value = choice },
                    label = { Icon(categoryIcon(choice), contentDescription = choice, modifier = Modifier.size(18.dp)) },
                )
            }
        }
        // A local error takes precedence: the request's own error shows only while error.value is
        // null.
        val message = error.value ?: request.error.value
        if (message != null) {
            Text(message, color = MaterialTheme.colorScheme.error)
        }
        // submitting is set before the job is launched. The name is trimmed only when handed to
        // onCreate, so the field keeps any spaces typed. onDismiss runs right after onCreate
        // inside the same onValid block. The button needs both canSubmit and no submit in
        // progress.
        Button(
            onClick = {
                submitting.value = true
                val checker = request.checker ?: InputChecker { _, _ -> null }
                val onValid = {
                    request.onCreate(name.value.trim(), icon.value)
                    onDismiss()
                }
                scope.launch { SubmitFormJob(ValidateInputJob(checker, error), onValid, refused, name, icon, submitting, error).run() }
            },
            modifier = Modifier.fillMaxWidth().testTag("category.save"),
            enabled = canSubmit && !submitting.value,
        ) {
            Text(stringResource(R.string.ledger_budget_save))
        }
    }
}

/**
 * Confirms a pending delete. The mark and any earlier category error are cleared before
 * onDeleteCategory runs, so the pending state ends and no stale message stays under the list.
 */
@Composable
fun DeleteCategoryConfirmButton(
    scope: CoroutineScope,
    pendingDeleteId: MutableState<String?>,
    onDeleteCategory: (String) -> Unit,
    categoryId: String,
    categoryError: MutableState<String?>,
) {
    TextButton(
        onClick = {
            pendingDeleteId.value = null
            categoryError.value = null
            onDeleteCategory(categoryId)
        },
        modifier = Modifier.testTag("category.delete.confirm"),
    ) {
        Text(stringResource(2131624165), color = MaterialTheme.colorScheme.error)
    }
}

/**
 * Cancelling only clears the mark; no category is changed.
 */
@Composable
fun DeleteCategoryDismissButton(pendingDeleteId: MutableState<String?>) {
    TextButton(onClick = { pendingDeleteId.value = null }) {
        Text(stringResource(R.string.ledger_cancel))
    }
}

/**
 * Title of the delete confirmation, with the category's name formatted into the string.
 */
@Composable
fun DeleteCategoryTitle(name: String) {
    Text(stringResource(R.string.ledger_category_delete_title, name))
}

@Composable
fun DeleteCategoryMessage() {
    Text(stringResource(R.string.ledger_category_delete_message))
}

/** A kept draft: its amount and date, with resuming it ([onEdit]) and discarding it ([onDelete]). */
@Composable
fun LedgerEntrySheetContent(
    ledgerName: String,
    entry: LedgerEntry,
    scope: CoroutineScope,
    onEdit: (LedgerEntry) -> Unit,
    onClose: (LedgerEntry) -> Unit,
    onDelete: (LedgerEntry) -> Unit,
) {
    val draft = entry.draft
    SheetColumn("ledger.entry") {
        Text(ledgerName, style = MaterialTheme.typography.titleMedium)
        // Null parts are dropped before joining, so no stray separator appears. The amount shows
        // only when amountText is set, prefixed with the draft currency's symbol. With merchant
        // null, the line is just amount · date.
        Text(listOfNotNull(draft.amountText?.let { LedgerFormat.symbol(draft.currency) + it }, draft.merchant, draft.expenseDate).joinToString(" · "))
        // Each button only hands the entry to its callback. The sheet doesn't edit, delete or
        // close anything by itself; that is left to onEdit, onDelete and onClose.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { onEdit(entry) }, modifier = Modifier.testTag("ledger.entry.edit")) {
                Text(stringResource(2131624145))
            }
            TextButton(onClick = { onDelete(entry) }, modifier = Modifier.testTag("ledger.entry.delete")) {
                Text(stringResource(2131624165), color = MaterialTheme.colorScheme.error)
            }
            TextButton(onClick = { onClose(entry) }) {
                Text(stringResource(R.string.ledger_cancel))
            }
        }
    }
}

/** The settlement as text, with a button copying it (ActionLambda kind 19). */
@Composable
fun LedgerShareSheetContent(
    ledger: XpLedger,
    clipboard: ClipboardManager,
    context: Context,
    shareState: LedgerShareState,
) {
    SheetColumn("ledger.settlement") {
        Text(stringResource(R.string.ledger_settle_share_header), style = MaterialTheme.typography.titleMedium)
        // One line per transfer across every settlement, with each amount formatted in its
        // settlement's currency and each person shown through shareState.nameOf. A ledger with no
        // settlements shows only the header and the button.
        ledger.settlement.forEach { settlement ->
            settlement.transfers.forEach { transfer ->
                Text(
                    stringResource(
                        R.string.ledger_settle_share_transfer,
                        shareState.nameOf(transfer.from),
                        shareState.nameOf(transfer.to),
                        LedgerFormat.money(transfer.cents, settlement.currency),
                    ),
                )
            }
        }
        // copied is set after the copy action runs, and nothing here resets it. The label stays on
        // the copied text for as long as that state holds true.
        TextButton(
            onClick = {
                ActionLambda(clipboard, context, ledger, shareState.nameOf, 19)()
                shareState.copied.value = true
            },
            modifier = Modifier.testTag("ledger.settlement.copy"),
        ) {
            Text(stringResource(if (shareState.copied.value) R.string.ledger_share_copied else R.string.ledger_share_copy))
        }
    }
}
