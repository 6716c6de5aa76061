/*
 * Builds the ledger tab and the expense editor from a LedgerViewModel. LedgerScreen reads the view
 * model's ledger, error, notice, dialogState and draftEditor. It keeps local flags for the
 * settlement sheet, the categories editor, the roster sheet and a tapped kept draft, and each
 * sheet or dialog is composed only while its flag or state is set. Actions launch coroutines in
 * the composition's scope, and their results come back through the view model. A non-null
 * draftEditor puts ExpenseEditor on top. The private helpers format money per currency, the budget
 * rows and the sync line.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package app.expense.ui

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.bridge.ActionBridge
import app.ledger.ui2.CategorySection
import app.trip.ui2.LocalScreenModel
import app.ui.ActionLambda
import app.ui.DispatchLambda
import app.ui.support.BudgetEditorDialog
import app.ui.support.LedgerEntrySheet
import app.ui.support.LedgerScreenSheet
import com.ixtanor.core.shared.BudgetScope
import com.ixtanor.core.shared.LedgerFormat
import com.ixtanor.core.shared.LedgerSyncStatus
import com.ixtanor.core.shared.XpExpenseDraft
import com.ixtanor.core.shared.XpLedger
import com.ixtanor.core.shared.XpLedgerTotal
import common.LedgerShareState
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import ledger.LedgerEntry

/**
 * Opens the editor of the expense [expenseId], read-only when [readOnly]; [tripId] is the line
 * under the editor's title.
 */
fun openExpenseEditor(scope: CoroutineScope, viewModel: LedgerViewModel, tripId: String?, expenseId: Long, readOnly: Boolean) {
    // A null tripId becomes "". The analytics argument is null here, where the add button passes
    // its started attempt.
    scope.launch { SaveExpenseDraftJob(viewModel, expenseId, false, tripId.orEmpty(), null, readOnly).run() }
}

/**
 * The trip's ledger as its ledger tab shows it: the totals with the budgets, the expenses grouped
 * by category or by day, what each person paid and owes, the kept drafts, and the buttons that add
 * an expense, edit the categories, set the roster and set a budget. The expense editor, the sheets
 * and the dialogs open over it. Without a ledger it shows the load's error with a retry.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LedgerScreen(viewModel: LedgerViewModel, tripTitle: String) {
    // The scope is tied to the composition, so leaving the tab cancels any load, save or delete
    // launched below that is still running.
    val scope = rememberCoroutineScope()
    val ledger = viewModel.ledger.value
    // This is null when no screen model is provided; new expenses then start without an analytics
    // attempt.
    val tracker = LocalScreenModel.current?.sessionState
    // The grouping index survives configuration changes. It indexes GroupingMode.entries, so 0 is
    // CATEGORY and 1 is DAY.
    val grouping = rememberSaveable { mutableIntStateOf(0) }
    val showSettlement = remember { mutableStateOf(false) }
    val showCategories = remember { mutableStateOf(false) }
    // Holds the RosterEditor while the roster sheet is open and null when it is closed. It is
    // typed Any? because ActionCallback2 clears it through a MutableState<Any?>.
    val rosterSheet = remember { mutableStateOf<Any?>(null) }
    val keptDraft = remember { mutableStateOf<LedgerEntry?>(null) }
    val error = viewModel.error.value
    Box(Modifier.fillMaxSize().testTag("ledger")) {
        if (ledger == null) {
            // With no ledger, the error appears only once refreshing has stopped. During a
            // refresh, or with no error, the spinner shows instead.
            if (error != null && !viewModel.isRefreshing()) {
                Column(Modifier.align(Alignment.Center).padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(stringResource(2131624180), style = MaterialTheme.typography.titleMedium)
                    Text(error, Modifier.testTag("ledger.error"), color = MaterialTheme.colorScheme.error)
                    Button(
                        onClick = { scope.launch { ToggleFlagJob(viewModel, true)() } },
                        modifier = Modifier.testTag("ledger.retry"),
                    ) { Text(stringResource(R.string.ledger_retry)) }
                }
            } else {
                CircularProgressIndicator(Modifier.align(Alignment.Center))
            }
        } else {
            // Rebuilt whenever the ledger object changes, so the roster sheet always edits the
            // latest people. Its errors go to the view model's handleError.
            val roster = remember(ledger) { RosterEditor(viewModel.client, viewModel.getCanvasId(), ledger) { viewModel.handleError(it) } }
            // One open handler, shared by every expense row in the sections below.
            val onOpen = DispatchLambda(scope, viewModel, tripTitle, 19)
            LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp).testTag("ledger.list")) {
                val notice = viewModel.notice.value
                if (notice != null) {
                    item { Text(notice, Modifier.testTag("ledger.notice"), color = MaterialTheme.colorScheme.error) }
                }
                val sync = ledger.sync
                if (sync != null) {
                    item {
                        // The text is formatted for the first configured locale from the ledger's
                        // sync status and server update time.
                        val text = syncText(LocalContext.current, LocalConfiguration.current.locales[0], LedgerSyncStatus.from(sync.status), sync.serverUpdatedAtMs)
                        Text(text, Modifier.testTag("ledger.sync"), style = MaterialTheme.typography.bodySmall)
                    }
                }
                item {
                    BoxWithConstraints(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                        // The summary receives the groupings, a getter and setter for the saved
                        // index, and the total and budget rows. It also gets whether any
                        // settlement entry has a transfer, and the flag that opens the settlement
                        // sheet.
                        ExpenseSummaryLambda(
                            300f, 200f, GroupingMode.entries, { grouping.intValue }, { grouping.intValue = it },
                            totalRows(ledger), budgetRows(ledger), ledger.settlement.any { it.transfers.isNotEmpty() }, showSettlement,
                        )(this)
                    }
                }
                item {
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The attempt starts UNDISPATCHED, so CreateManualExpenseCoroutine runs on
                        // the click's thread up to its first suspension before the editor job is
                        // launched. Without a tracker, SaveExpenseDraftJob receives null; the null
                        // expense id and true mark a new expense.
                        Button(
                            onClick = {
                                // A new expense's analytics attempt starts as its editor opens.
                                val attempt = tracker?.let { scope.async(start = CoroutineStart.UNDISPATCHED) { CreateManualExpenseCoroutine(it).run() } }
                                scope.launch { SaveExpenseDraftJob(viewModel, null, true, tripTitle, attempt, false).run() }
                            },
                            modifier = Modifier.testTag("ledger.add"),
                        ) { Text(stringResource(R.string.ledger_add_expense)) }
                        OutlinedButton(onClick = { showCategories.value = true }, modifier = Modifier.testTag("ledger.categories")) {
                            Text(stringResource(R.string.ledger_categories))
                        }
                        // Opening stores the editor remembered for this ledger. The button's label
                        // is drawn by PartyChoiceContent from the same editor.
                        OutlinedButton(onClick = { rosterSheet.value = roster }, modifier = Modifier.testTag("ledger.roster")) {
                            PartyChoiceContent(roster, 1)(null)
                        }
                        // Both budget buttons pass their index, 0 for the public budget and 1 for
                        // mine, through TabSelector to this callback. The public button is enabled
                        // only when the ledger allows setting a public budget.
                        val setDialog: IntCallback = { StateSetterAction(0, viewModel)(it) }
                        OutlinedButton(onClick = TabSelector(0, setDialog), enabled = ledger.canSetPublicBudget, modifier = Modifier.testTag("ledger.budget.public")) {
                            Text(stringResource(R.string.ledger_budget_public))
                        }
                        OutlinedButton(onClick = TabSelector(1, setDialog), modifier = Modifier.testTag("ledger.budget.mine")) {
                            Text(stringResource(R.string.ledger_budget_mine))
                        }
                    }
                }
                item { PeopleSection(ledger) }
                // Only drafts with no expenseId are listed here. Drafts tied to an existing
                // expense do not appear.
                val kept = ledger.expenseDrafts.filter { it.expenseId == null }
                if (kept.isNotEmpty()) {
                    item { Text(stringResource(R.string.ledger_kept_drafts), Modifier.padding(top = 8.dp), style = MaterialTheme.typography.titleSmall) }
                    kept.forEach { draft ->
                        item {
                            // The label joins amount and merchant with " · ", leaving out nulls.
                            // For example, amount "12.00" with merchant null gives "12.00"; if
                            // both are null the result is empty and the untitled string shows. A
                            // tap stores the draft, which opens LedgerEntrySheet below.
                            Text(
                                listOfNotNull(draft.amountText, draft.merchant).joinToString(" · ").ifEmpty { stringResource(R.string.ledger_expense_untitled) },
                                Modifier.fillMaxWidth().clickable { keptDraft.value = LedgerEntry(draft) }.padding(vertical = 8.dp).testTag("ledger.draft." + draft.draftId),
                            )
                        }
                    }
                }
                // No expenses shows one message whatever the grouping. Otherwise the saved index
                // chooses between category and day sections.
                if (ledger.expenses.isEmpty()) {
                    item { Text(stringResource(R.string.ledger_empty), Modifier.padding(vertical = 16.dp).testTag("ledger.empty")) }
                } else if (GroupingMode.entries[grouping.intValue] == GroupingMode.CATEGORY) {
                    // Category sections use the server's group totals. Unclassified expenses get a
                    // last section whose totals moneyOf sums here, keyed "none".
                    ledger.categoryGroups.forEach { group ->
                        item { CategorySection(group.label ?: "", money(group.totals), group.expenseIndexes, group.categoryId.orEmpty(), ledger, viewModel, onOpen) }
                    }
                    if (ledger.unclassifiedIndexes.isNotEmpty()) {
                        val indexes = ledger.unclassifiedIndexes
                        item {
                            CategorySection(stringResource(R.string.ledger_unclassified), moneyOf(ledger, indexes), indexes, "none", ledger, viewModel, onOpen)
                        }
                    }
                } else {
                    // Days are sorted by dayIndex. Each section lists its poi groups' expenses
                    // followed by the extraneous ones. The title shows dayIndex + 1, so index 0
                    // reads as day 1, followed by the date when one is set.
                    ledger.dayGroups.sortedBy { it.dayIndex }.forEach { group ->
                        val indexes = group.poiGroups.flatMap { it.expenseIndexes } + group.extraneousIndexes
                        item {
                            val title = stringResource(R.string.ledger_day, group.dayIndex + 1) + (group.date?.let { " $it" } ?: "")
                            CategorySection(title, money(group.subtotals), indexes, "day" + group.dayIndex, ledger, viewModel, onOpen)
                        }
                    }
                    // Expenses whose dayIndex is null are gathered by position into a final no-day
                    // section, with totals computed locally.
                    val dayless = ledger.expenses.indices.filter { ledger.expenses[it].dayIndex == null }
                    if (dayless.isNotEmpty()) {
                        item { CategorySection(stringResource(R.string.ledger_no_day), moneyOf(ledger, dayless), dayless, "noday", ledger, viewModel, onOpen) }
                    }
                }
            }
            if (showCategories.value) {
                // Create and archive each launch in the screen's scope. The last lambda clears the
                // flag, which closes the editor.
                LedgerActionCallback(
                    ledger,
                    false,
                    { name, icon -> scope.launch { viewModel.createCategory(name, icon) } },
                    { id -> scope.launch { viewModel.archiveCategory(id) } },
                    viewModel,
                    { showCategories.value = false },
                )()
            }
            // Cast back from Any?. Both the sheet's dismissal and its close lambda use
            // ActionCallback2 with kind 1, which sets the state to null and so closes the sheet.
            val editor = rosterSheet.value as RosterEditor?
            if (editor != null) {
                ModalBottomSheet(onDismissRequest = { ActionCallback2(editor, rosterSheet, 1)() }) {
                    PartyFormSheetContent(
                        null, editor, scope,
                        { PrefetchJob(viewModel, editor, rosterSheet)() },
                        {},
                        { ActionCallback2(editor, rosterSheet, 1)() },
                    )
                }
            }
            // A dialogState of 0 means no budget dialog. For a non-zero mode, BudgetScope.PUBLIC
            // edits the public budget and any other value edits the personal one. The save sends
            // scope "public" or "personal", and closing sets the state back to 0.
            val mode = viewModel.dialogState.value
            if (mode != 0) {
                BudgetEditorDialog(
                    mode,
                    if (mode == BudgetScope.PUBLIC) ledger.publicBudget else ledger.personalBudget,
                    false,
                    { cents, currency ->
                        scope.launch { viewModel.setBudget(cents.toInt(), currency, if (mode == BudgetScope.PUBLIC) "public" else "personal") }
                    },
                    { viewModel.dialogState.value = 0 },
                )
            }
            if (showSettlement.value) {
                // The share state resolves names through personName and is remembered per ledger.
                // An unknown id shows as itself, and a null id shows as "".
                LedgerScreenSheet(ledger, remember(ledger) { LedgerShareState { id -> personName(ledger, id) } }) { showSettlement.value = false }
            }
            // The kept-draft sheet has three outcomes, and each first clears keptDraft. Edit opens
            // the draft in the editor through setDraftEditor. Discard refreshes the ledger only
            // when discardDraft reports true. Close only clears.
            val entry = keptDraft.value
            if (entry != null) {
                LedgerEntrySheet(
                    entry,
                    tripTitle,
                    { kept ->
                        keptDraft.value = null
                        viewModel.setDraftEditor(draftModel(viewModel, ledger, kept.draft, tripTitle))
                    },
                    { kept ->
                        keptDraft.value = null
                        scope.launch { if (draftModel(viewModel, ledger, kept.draft, tripTitle).discardDraft()) viewModel.refreshLedger() }
                    },
                    { keptDraft.value = null },
                )
            }
        }
    }
    // Placed after the Box and outside the ledger branch, so an open editor stays composed even
    // while the ledger is null.
    val open = viewModel.draftEditor
    if (open != null) ExpenseEditor(viewModel, open)
}

/**
 * Leaving the editor: back to editing, keep the expense (the draft is saved through the view model,
 * which closes the editor once the ledger comes back) or discard the draft. Each is disabled while
 * the draft is being sent.
 */
@Composable
private fun ExpenseLeaveActions(
    viewModel: LedgerViewModel,
    draft: ExpenseDraftModel,
    onKeep: ExpenseSelectionHandler,
    onClose: ExpenseSelectionHandler,
    open: MutableState<Boolean>,
    scope: CoroutineScope,
) {
    Column(Modifier.fillMaxWidth()) {
        // Back to editing only closes this dialog; the editor and draft stay as they are.
        TextButton(onClick = { open.value = false }, Modifier.fillMaxWidth().testTag("expense.leave.edit"), enabled = !draft.submitting) {
            Text(stringResource(R.string.expense_leave_edit))
        }
        // The dialog closes before onKeep runs the keep handler, which is the same handler type as
        // close but with kind 0.
        TextButton(
            onClick = {
                open.value = false
                onKeep()
            },
            Modifier.fillMaxWidth().testTag("expense.leave.keep"),
            enabled = !draft.submitting,
        ) {
            Text(stringResource(R.string.expense_leave_keep))
        }
        TextButton(
            onClick = {
                scope.launch {
                    // Only a discard that reports true closes the dialog and the editor and
                    // refreshes the ledger. A false result leaves the dialog open so the user can
                    // choose again.
                    if (draft.discardDraft()) {
                        open.value = false
                        onClose()
                        viewModel.refreshLedger()
                    }
                }
            },
            Modifier.fillMaxWidth().testTag("expense.leave.discard"),
            enabled = !draft.submitting,
        ) {
            Text(stringResource(R.string.expense_leave_discard))
        }
    }
}

/**
 * Builds an editable model from a kept draft. Archived categories are left out, and the matching
 * expense is the one whose id equals the draft's expenseId, or null when none matches.
 */
private fun draftModel(viewModel: LedgerViewModel, ledger: XpLedger, draft: XpExpenseDraft, title: String) =
    ExpenseDraftModel(
        viewModel.client, viewModel.getCanvasId(), draft, ledger.people, ledger.categories.filter { !it.archived }, title,
        ledger.expenses.firstOrNull { it.id == draft.expenseId }, null,
    )

/**
 * The ledger's sync line: syncing while changes wait or are sent, failed, a conflict, else when the
 * ledger was last pulled ("M月d日 HH:mm" for Chinese, else "MMM d, HH:mm").
 */
private fun syncText(context: Context, locale: Locale, status: LedgerSyncStatus, lastPulledAt: Long): String =
    when (status) {
        // PENDING and SAVING share the in-progress line. Any status other than the four named
        // falls through to the last-pulled time.
        LedgerSyncStatus.PENDING, LedgerSyncStatus.SAVING -> context.getString(R.string.ledger_sync_in_progress)
        LedgerSyncStatus.FAILED -> context.getString(R.string.ledger_sync_failed)
        LedgerSyncStatus.CONFLICT -> context.getString(R.string.ledger_sync_conflict)
        else -> {
            // Only the language code is checked, so every "zh" locale uses the Chinese pattern
            // whatever its region. The time is formatted in the default time zone.
            val pattern = if (locale.language == "zh") "M\u6708d\u65e5 HH:mm" else "MMM d, HH:mm"
            context.getString(R.string.ledger_sync_last_pulled, SimpleDateFormat(pattern, locale).format(Date(lastPulledAt)))
        }
    }

/**
 * An unknown id shows as itself, and a null id shows as "".
 */
private fun personName(ledger: XpLedger, id: String?): String =
    ledger.people.firstOrNull { it.personId == id }?.displayName ?: id.orEmpty()

/**
 * Totals in several currencies are joined with " + ", so two totals give "<first> + <second>". An
 * empty list gives "".
 */
private fun money(totals: List<XpLedgerTotal>): String =
    totals.joinToString(" + ") { LedgerFormat.money(it.totalCents, it.currency) }

/**
 * The given expenses are grouped by currency and amountCents is summed per currency, in first-seen
 * order. Every index must be a valid position in ledger.expenses.
 */
private fun moneyOf(ledger: XpLedger, indexes: List<Int>): String =
    indexes.map { ledger.expenses[it] }.groupBy { it.currency }.entries
        .joinToString(" + ") { (currency, list) -> LedgerFormat.money(list.sumOf { it.amountCents }, currency) }

/** Total, what I paid and what falls to me, per currency. */
@Composable
private fun totalRows(ledger: XpLedger): List<Pair<String, String>> {
    val total = stringResource(R.string.ledger_total)
    val paid = stringResource(R.string.ledger_my_paid)
    val share = stringResource(R.string.ledger_my_share)
    // Each currency gives three rows: total, paid, share. For example, totals in two currencies
    // give six rows, and no totals give a single zero CNY total row.
    return ledger.totals.flatMap {
        listOf(
            total to LedgerFormat.money(it.totalCents, it.currency),
            paid to LedgerFormat.money(it.myPaidCents, it.currency),
            share to LedgerFormat.money(it.myShareCents, it.currency),
        )
    }.ifEmpty { listOf(total to LedgerFormat.money(0, "CNY")) }
}

/**
 * A set budget with what is left of it: the trip's budget against the total spent, mine against
 * my share, in the budget's currency.
 */
@Composable
private fun budgetRows(ledger: XpLedger): List<Pair<String, String>> {
    val rows = ArrayList<Pair<String, String>>()
    val public = ledger.publicBudget
    // What is left is the budget minus the total spent in the budget's currency only; other
    // currencies are ignored. It can go negative: a budget of 100000 cents with 120000 spent shows
    // -20000 cents left.
    if (public.has) {
        val spent = ledger.totals.filter { it.currency == public.currency }.sumOf { it.totalCents }
        rows += stringResource(R.string.ledger_budget_public) to stringResource(
            R.string.ledger_budget_left,
            LedgerFormat.money(public.amountCents, public.currency),
            LedgerFormat.money(public.amountCents - spent, public.currency),
        )
    }
    val mine = ledger.personalBudget
    if (mine.has) {
        val spent = ledger.totals.filter { it.currency == mine.currency }.sumOf { it.myShareCents }
        rows += stringResource(R.string.ledger_budget_mine) to stringResource(
            R.string.ledger_budget_left,
            LedgerFormat.money(mine.amountCents, mine.currency),
            LedgerFormat.money(mine.amountCents - spent, mine.currency),
        )
    }
    return rows
}

/** Each person: what they paid, what falls to them, and their balance in the settlement. */
@Composable
private fun PeopleSection(ledger: XpLedger) {
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp).testTag("ledger.people"), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(stringResource(R.string.ledger_people), style = MaterialTheme.typography.titleSmall)
        // Only active people are listed. Each line shows paid and share per currency across all
        // expenses, joined with " / ".
        ledger.people.filter { it.active }.forEach { person ->
            val id = person.personId
            val byCurrency = ledger.expenses.groupBy { it.currency }
            val line = byCurrency.entries.map { (currency, list) ->
                val paid = list.sumOf { e -> e.payers.filter { it.personId == id }.sumOf { it.cents } }
                val share = list.sumOf { e -> e.shares.filter { it.personId == id }.sumOf { it.cents } }
                stringResource(R.string.ledger_person_line, LedgerFormat.money(paid, currency), LedgerFormat.money(share, currency))
            }.joinToString(" / ")
            Row(Modifier.fillMaxWidth().testTag("ledger.person.$id"), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(person.displayName.orEmpty())
                Text(line)
            }
        }
    }
}

/**
 * The expense editor over the ledger: the form (ExpenseScreenContent) with the payers and shares
 * sheets, the receipt chooser (camera or gallery) and the delete confirmation.
 */
@Composable
private fun ExpenseEditor(viewModel: LedgerViewModel, model: ExpenseDraftModel) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val draft = model.getDraft()
    // Field texts and their edited flags are remembered per model, so opening another draft resets
    // them.
    val amount = remember(model) { mutableStateOf(draft.amountText.orEmpty()) }
    val amountEdited = remember(model) { mutableStateOf(false) }
    val merchant = remember(model) { mutableStateOf(draft.merchant.orEmpty()) }
    val merchantEdited = remember(model) { mutableStateOf(false) }
    val note = remember(model) { mutableStateOf(draft.note.orEmpty()) }
    val noteEdited = remember(model) { mutableStateOf(false) }
    val payersOpen = remember(model) { mutableStateOf(false) }
    val sharesOpen = remember(model) { mutableStateOf(false) }
    val receiptOpen = remember(model) { mutableStateOf(false) }
    val deleteOpen = remember(model) { mutableStateOf(false) }
    val leaveOpen = remember(model) { mutableStateOf(false) }
    // A recognized receipt fills the amount and the merchant unless they were typed.
    LaunchedEffect(draft) {
        // Runs again whenever getDraft returns a different draft object. The note is never
        // refilled this way.
        if (!amountEdited.value) amount.value = draft.amountText.orEmpty()
        if (!merchantEdited.value) merchant.value = draft.merchant.orEmpty()
    }
    // Close and keep use the same handler type, with kind 1 for close and kind 0 for keep.
    val onClose = remember(model) { ExpenseSelectionHandler(viewModel, model, 1) }
    val onKeep = remember(model) { ExpenseSelectionHandler(viewModel, model, 0) }
    // Remembered per model. Loaded receipts go through CallbackDispatcher into the model, and the
    // loader's messages appear as short toasts.
    val loader = remember(model) {
        ReceiptImageLoader(ActionBridge(context), CallbackDispatcher(scope, model)) {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        }
    }
    // The camera launch and its result handler both receive this state, so the photo's file is
    // carried from one to the other.
    val pendingFile = remember { mutableStateOf<File?>(null) }
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) {
        DispatchLambda(scope, pendingFile, loader, 17)(it)
    }
    // The picked uri, which is null when the user cancels, goes to UriSaveCoroutine in the
    // editor's scope.
    val gallery = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) {
        scope.launch(block = UriSaveCoroutine(loader, it, null))
    }
    // Saves and deletes report their resulting ledger here, and it is stored through setLedger.
    val onLedger: NavigationController = { viewModel.setLedger(it) }
    // Back or an outside tap does not close the editor; it opens the leave choices instead.
    Dialog(onDismissRequest = { leaveOpen.value = true }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        ExpenseScreenContent(
            model, onClose, amount, scope, onLedger, model.categories, true, amount, amountEdited,
            merchant, note, merchantEdited, noteEdited, payersOpen, sharesOpen, receiptOpen, deleteOpen, leaveOpen,
        )()
        // The confirm slot is left empty, and the three leave choices are drawn in the text slot.
        if (leaveOpen.value) {
            AlertDialog(
                onDismissRequest = { leaveOpen.value = false },
                confirmButton = {},
                text = { ExpenseLeaveActions(viewModel, model, onKeep, onClose, leaveOpen, scope) },
            )
        }
        if (payersOpen.value) {
            // Seeded from payers with positive cents, keyed by person id with a missing id as "",
            // and formatted without a currency. This block leaves composition when the sheet
            // closes, so each reopening seeds the values afresh from the draft.
            val payerAmounts = remember { mutableStateOf(draft.payers.filter { it.cents > 0 }.associate { it.personId.orEmpty() to LedgerFormat.money(it.cents, null) }) }
            val submitting = remember { mutableStateOf(false) }
            ModalBottomSheet(onDismissRequest = { payersOpen.value = false }) {
                PayerAmountsSheetContent(payerAmounts, submitting, scope, model, model) { payersOpen.value = false }
            }
        }
        if (sharesOpen.value) {
            // Shares are treated as amounts when any share has positive cents. The selection
            // starts from the draft's share holders, or from every visible person when the draft
            // has none.
            val byAmount = remember { mutableStateOf(draft.shares.any { it.cents > 0 }) }
            val shareAmounts = remember { mutableStateOf(draft.shares.filter { it.cents > 0 }.associate { it.personId.orEmpty() to LedgerFormat.money(it.cents, null) }) }
            val selected = remember {
                mutableStateOf(draft.shares.mapNotNull { it.personId }.toSet().ifEmpty { model.visiblePersons().mapNotNull { it.personId }.toSet() })
            }
            ModalBottomSheet(onDismissRequest = { sharesOpen.value = false }) {
                ShareAmountsSheetContent(byAmount, shareAmounts, selected, scope, model) { sharesOpen.value = false }
            }
        }
        if (receiptOpen.value) {
            AlertDialog(
                onDismissRequest = { receiptOpen.value = false },
                confirmButton = {
                    TextButton(onClick = { ActionLambda(context, camera, receiptOpen, pendingFile, 16)() }, modifier = Modifier.testTag("expense.ocr.camera")) {
                        Text(stringResource(R.string.expense_receipt_camera))
                    }
                },
                dismissButton = {
                    TextButton(onClick = ExpenseResetAction(gallery, receiptOpen, 0), modifier = Modifier.testTag("expense.ocr.gallery")) {
                        Text(stringResource(R.string.expense_receipt_gallery))
                    }
                },
                title = { Text(stringResource(R.string.expense_receipt)) },
            )
        }
        if (deleteOpen.value) {
            // The confirm button comes from ExpenseScreenComposable, which receives the amount,
            // the model, the ledger callback and the close handler.
            AlertDialog(
                onDismissRequest = { deleteOpen.value = false },
                confirmButton = { ExpenseScreenComposable(scope, amount, model, onLedger, onClose)() },
                dismissButton = {
                    TextButton(onClick = { deleteOpen.value = false }) { Text(stringResource(R.string.ledger_cancel)) }
                },
                title = { Text(stringResource(R.string.expense_delete_title)) },
            )
        }
    }
}
