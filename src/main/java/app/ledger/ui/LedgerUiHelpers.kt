package app.ledger.ui

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import app.R
import app.expense.format.personDisplayName
import app.expense.ui.ActionButtonContent
import app.expense.ui.ExpenseDraftModel
import app.expense.ui.ExpenseSelectionHandler
import app.trip.ui2.InstallUpdateCoroutine
import app.trip.ui2.TripPanelState
import app.ui.TripActions
import app.update.ExpenseViewModel
import app.update.UpdateInstaller
import com.ixtanor.core.shared.LedgerFormat
import com.ixtanor.core.shared.XpLedgerCategory
import com.ixtanor.core.shared.XpMoneyRow
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The expense editor's form parts, each drawn from the draft it edits, and the update prompt's helpers
 * on the shell's side: when it may act, and starting an install.
 */
object LedgerUiHelpers {
    /** Today as a draft's date, yyyy-MM-dd. */
    fun todayDateText(): String = LocalDate.now().toString()

    /** Hands a draft with an amount typed to [onDone]; a read-only or busy draft is left as it is. */
    fun saveExpense(model: ExpenseDraftModel, onDone: ExpenseSelectionHandler, amountState: MutableState<String>) {
        if (model.saving || model.submitting || amountState.value.isBlank()) return
        onDone()
    }

    /** The amount field; what is typed goes to [onChange]. */
    @Composable
    fun showTextField(model: ExpenseDraftModel, value: String, onChange: (String) -> Unit) {
        OutlinedTextField(
            value = value,
            onValueChange = onChange,
            modifier = Modifier.fillMaxWidth().testTag("expense.amount"),
            enabled = !model.saving,
            label = { Text(stringResource(R.string.expense_amount)) },
            prefix = { Text(LedgerFormat.symbol(model.getDraft().currency)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
    }

    /** The categories as chips; a tap sets the draft's category. */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    fun showCategoryList(model: ExpenseDraftModel, items: List<*>) {
        val scope = rememberCoroutineScope()
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items.forEach { item ->
                val category = item as XpLedgerCategory
                FilterChip(
                    selected = model.getDraft().categoryId == category.id,
                    onClick = { TripActions(model, scope, category, 18)() },
                    label = { Text(category.name.orEmpty()) },
                    modifier = Modifier.testTag("expense.category." + category.id),
                    enabled = !model.saving,
                )
            }
        }
    }

    /** The merchant and note fields and the date row; [onToday] sets today, [onDate] a yyyy-MM-dd date. */
    @Composable
    fun showTextFieldPair(
        model: ExpenseDraftModel,
        left: String,
        right: String,
        editable: Boolean,
        onLeft: (String) -> Unit,
        onRight: (String) -> Unit,
        onToday: (Any?) -> Unit,
        onDate: (Any?) -> Unit,
    ) {
        val enabled = editable && !model.saving
        OutlinedTextField(
            left, onLeft, Modifier.fillMaxWidth().testTag("expense.merchant"), enabled,
            label = { Text(stringResource(R.string.expense_merchant)) }, singleLine = true,
        )
        OutlinedTextField(
            right, onRight, Modifier.fillMaxWidth().testTag("expense.note"), enabled,
            label = { Text(stringResource(R.string.expense_note)) },
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            val context = LocalContext.current
            TextButton(onClick = { TripActions(model, context, onDate, 19)() }, enabled = enabled, modifier = Modifier.testTag("expense.date")) {
                ActionButtonContent(0, model)()
            }
            TextButton(onClick = { onToday(true) }, enabled = enabled, modifier = Modifier.testTag("expense.today")) {
                Text(stringResource(R.string.expense_today))
            }
            if (model.getDraft().expenseDate != null) {
                TextButton(onClick = { onToday(false) }, enabled = enabled, modifier = Modifier.testTag("expense.date.clear")) {
                    Text(stringResource(R.string.expense_date_clear))
                }
            }
        }
    }

    /** Who pays: each payer's name, with the amount when one is set. */
    @Composable
    fun showExpensePayers(model: ExpenseDraftModel) {
        Text(
            stringResource(R.string.expense_payers, rows(model, model.getDraft().payers)),
            Modifier.testTag("expense.payers.summary"),
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    /** The buttons opening the payers sheet and the shares sheet, under how the expense is shared. */
    @Composable
    fun showPayersAndSharesEditor(model: ExpenseDraftModel, onPayers: () -> Unit, onShares: () -> Unit) {
        showPayersAndSharesPreview(model)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = onPayers, modifier = Modifier.testTag("expense.payers")) {
                Text(stringResource(R.string.expense_set_payers))
            }
            OutlinedButton(onClick = onShares, modifier = Modifier.testTag("expense.shares")) {
                Text(stringResource(R.string.expense_set_shares))
            }
        }
    }

    /** How the expense is shared: each sharer's name, with the amount when one is set; none means everyone. */
    @Composable
    fun showPayersAndSharesPreview(model: ExpenseDraftModel) {
        val shares = model.getDraft().shares
        Text(
            if (shares.isEmpty()) stringResource(R.string.expense_shares_all) else stringResource(R.string.expense_shares, rows(model, shares)),
            Modifier.testTag("expense.shares.summary"),
            style = MaterialTheme.typography.bodyMedium,
        )
    }

    /** The receipt button ([onScan] picks the image) and the recognition's state. */
    @Composable
    fun showOcrSection(model: ExpenseDraftModel, onScan: () -> Unit) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = onScan, enabled = !model.saving, modifier = Modifier.testTag("expense.ocr")) {
                Text(stringResource(R.string.expense_receipt))
            }
            val draft = model.getDraft()
            if (draft.recognizing) {
                Text(stringResource(R.string.expense_receipt_reading), style = MaterialTheme.typography.bodySmall)
            } else if (draft.source == "receipt") {
                Text(stringResource(R.string.expense_receipt_read), Modifier.testTag("expense.ocr.done"), style = MaterialTheme.typography.bodySmall)
            }
        }
    }

    private fun rows(model: ExpenseDraftModel, rows: List<XpMoneyRow>): String =
        rows.joinToString("、") { row ->
            val name = personDisplayName(model, row.personId.orEmpty())
            if (row.cents > 0) name + " " + LedgerFormat.money(row.cents, model.getDraft().currency) else name
        }

    /** True while [lifecycle] is resumed and [enabled] holds true. */
    @JvmStatic
    fun isResumedAndEnabled(lifecycle: Lifecycle, enabled: MutableState<*>): Boolean =
        lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && enabled.value == true

    /**
     * Installs [versionCode] unless an install is already running ([busy]): the checked APK goes to
     * the package installer, or first to the unknown-sources settings when [allowUnknownSources].
     * [active] must still hold once the APK is at hand.
     */
    @JvmStatic
    fun startDownloadIfIdle(
        panel: TripPanelState,
        scope: CoroutineScope,
        lifecycle: Lifecycle,
        enabled: MutableState<Boolean>,
        busy: MutableState<Boolean>,
        active: MutableState<Boolean>,
        coordinator: ExpenseViewModel,
        context: Context,
        launcher: ActivityResultLauncher<Intent>,
        installer: UpdateInstaller,
        versionCode: Long,
        allowUnknownSources: Boolean,
    ) {
        if (busy.value) return
        busy.value = true
        scope.launch(block = InstallUpdateCoroutine(coordinator, versionCode, context, allowUnknownSources, panel, launcher, installer, lifecycle, active, busy))
    }

    /** Installs the version that waited for the unknown-sources permission, once installs are allowed. */
    @JvmStatic
    fun checkInstallPermission(
        panel: TripPanelState,
        context: Context,
        lifecycle: Lifecycle,
        enabled: MutableState<Boolean>,
        busy: MutableState<Boolean>,
        scope: CoroutineScope,
        active: MutableState<Boolean>,
        coordinator: ExpenseViewModel,
        launcher: ActivityResultLauncher<Intent>,
        installer: UpdateInstaller,
    ) {
        val pending = panel.pendingState.value ?: return
        if (!context.packageManager.canRequestPackageInstalls()) return
        panel.pendingState.value = null
        startDownloadIfIdle(panel, scope, lifecycle, enabled, busy, active, coordinator, context, launcher, installer, pending, false)
    }
}
