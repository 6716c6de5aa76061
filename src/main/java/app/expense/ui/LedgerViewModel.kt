package app.expense.ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.referentialEqualityPolicy
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.CoreErrorCategory
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.LedgerFormat
import com.ixtanor.core.shared.MemberRole
import com.ixtanor.core.shared.NetworkSnapshot
import com.ixtanor.core.shared.NetworkState
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpExpenseDraft
import com.ixtanor.core.shared.XpLedger
import com.ixtanor.core.shared.XpLedgerExpense
import com.ixtanor.core.shared.XpMoneyRow
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext

/**
 * The ledger of one trip ("canvasId" in saved state, set by bind) as the canvas screen shows it. A
 * refresh reads the cache, then the network (LedgerRefreshCoroutine); each refresh takes a new
 * generation, and a result of an older one is dropped. The open expense editor, the open budget
 * dialog and the trip's days live here too.
 */
@HiltViewModel
class LedgerViewModel @Inject constructor(
    override val client: CoreClientApi,
    private val savedState: SavedStateHandle,
) : ViewModel(), ExpenseRepository {
    var generation = 0L
        private set
    override val ledger = mutableStateOf<XpLedger?>(null, referentialEqualityPolicy())
    val notice = mutableStateOf<String?>(null)
    val error = mutableStateOf<String?>(null)
    /** Set while a retry reloads the ledger (ToggleFlagJob). */
    val refreshing = mutableStateOf(false)
    /** The open ledger dialog: 0 none, else the BudgetScope of the budget being set. */
    val dialogState = mutableStateOf(0)
    /** The category whose expenses the list shows; null shows all. */
    val selectedCategory = mutableStateOf<CategoryOption?>(null)
    /** The expense editor on show, or null. */
    private val draftEditorState = mutableStateOf<ExpenseDraftModel?>(null)
    val draftEditor: ExpenseDraftModel? get() = draftEditorState.value
    /** The trip the ledger belongs to and its picked day, as the trip screen reports them. */
    private var canvas: XpCanvas? = null
    private var dayIndex = -1
    private var loadJob: Job? = null

    override fun getCanvasId(): String = checkNotNull(savedState.get<String>("canvasId"))

    /** Binds the ledger to a trip and loads it; binding the same trip again keeps what is shown. */
    fun bind(canvasId: String) {
        if (savedState.get<String>("canvasId") == canvasId && loadJob != null) return
        savedState["canvasId"] = canvasId
        loadJob = viewModelScope.launch { refreshLedger() }
    }

    fun onCanvasChanged(canvas: XpCanvas?) {
        this.canvas = canvas
    }

    fun onDayChanged(index: Int) {
        dayIndex = index
    }

    /** The trip's day indexes, for a new expense's day choice. */
    fun canvasDays(): List<Int> = canvas?.days?.map { it.index }.orEmpty()

    /** Ends the session: running loads are dropped and the editor closes. */
    fun clear() {
        loadJob?.cancel()
        loadJob = null
        generation++
        ledger.value = null
        notice.value = null
        error.value = null
        draftEditor?.setSaving(true)
        setDraftEditor(null)
        dialogState.value = 0
    }

    fun setLedger(value: XpLedger) {
        ledger.value = value
        error.value = null
    }

    fun setNotice(value: String?) {
        notice.value = value
    }

    fun isPermissionOrMissing(error: Exception): Boolean =
        (error as? CoreException)?.category in listOf(CoreErrorCategory.READ_DENIED, CoreErrorCategory.NOT_FOUND_OR_GONE)

    fun handleError(error: Exception) {
        this.error.value = LedgerFormat.errorText(error)
    }

    fun isRefreshing(): Boolean = refreshing.value

    /** Loads the ledger again and lowers the refreshing flag once done. */
    suspend fun loadLedgerInternal() {
        try {
            refreshLedger()
        } finally {
            refreshing.value = false
        }
    }

    override suspend fun refreshLedger() {
        LedgerRefreshCoroutine(true, this, ++generation, true)
    }

    override suspend fun fetchLedger(generation: Long, useCache: Boolean, prepareMembers: Boolean) {
        try {
            val fetched = client.ledgerFetch(getCanvasId(), prepareMembers)
            coroutineContext.ensureActive()
            if (generation != this.generation) return
            setLedger(fetched)
            setNotice(null)
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            if (generation != this.generation || (error as? CoreException)?.category == CoreErrorCategory.STALE_GENERATION) return
            // A ledger already on show stays, with the failure as a notice.
            if (useCache && ledger.value != null && !isPermissionOrMissing(error)) {
                setNotice(LedgerFormat.errorText(error))
            } else {
                handleError(error)
            }
        }
    }

    /** Submits an expense draft; the ledger it gives is shown. */
    override suspend fun commitExpenseDraft(model: ExpenseDraftModel): XpLedger? =
        model.submitDraft()?.also { setLedger(it) }

    /** Saves the roster editor's draft; the ledger it gives is shown and [onDone] runs. */
    override suspend fun commitRosterDraft(editor: RosterEditor, onDone: () -> Unit): XpLedger? {
        val generation = generation
        return editor.saveDraft()?.also {
            if (generation == this.generation) setLedger(it)
            onDone()
        }
    }

    /** Waits for the core's next sync of this ledger and shows what it brings. */
    override suspend fun startObserving() {
        showSynced { client.ledgerObserveSync(getCanvasId(), false) }
    }

    /** Back online, the ledger's local changes are synced and the result shown. */
    override suspend fun onNetworkChanged(snapshot: NetworkSnapshot) {
        if (snapshot.state != NetworkState.AVAILABLE) return
        showSynced { client.ledgerSyncLocal(getCanvasId(), false) }
    }

    private suspend fun showSynced(sync: suspend () -> XpLedger) {
        val generation = generation
        try {
            val synced = sync()
            coroutineContext.ensureActive()
            if (generation == this.generation) setLedger(synced)
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            if (generation == this.generation) setNotice(LedgerFormat.errorText(error))
        }
    }

    /** Runs one ledger change through the core and shows the ledger it gives; a failure becomes the notice. */
    private suspend fun change(call: suspend () -> XpLedger): XpLedger? {
        val generation = generation
        return try {
            call().also { coroutineContext.ensureActive() }.takeIf { generation == this.generation }?.also {
                setLedger(it)
                setNotice(null)
            }
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            if (generation == this.generation) setNotice(LedgerFormat.errorText(error))
            null
        }
    }

    /** Sets the trip's budget ([scope] "public") or the user's own, in cents; 0 clears it. */
    override suspend fun setBudget(amountCents: Int, currency: String, scope: String): XpLedger? =
        change { client.budgetSet(getCanvasId(), amountCents, currency, scope) }

    override suspend fun createCategory(name: String, icon: String): XpLedger? =
        change { client.categoryCreate(getCanvasId(), name, icon) }

    override suspend fun archiveCategory(categoryId: String): XpLedger? =
        change { client.categoryArchive(getCanvasId(), categoryId) }

    /** Starts a draft for a new expense ([expenseId] null) or for editing one; a failure becomes the notice. */
    override suspend fun beginExpenseDraft(expenseId: Long?, isNew: Boolean): XpExpenseDraft? {
        val generation = generation
        return try {
            client.expenseDraftBegin(getCanvasId(), expenseId, if (isNew) 1 else 0).also { coroutineContext.ensureActive() }
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            if (generation == this.generation) setNotice(LedgerFormat.errorText(error))
            null
        }
    }

    /** The trip's owner and editors may add expenses. */
    override fun hasEditRole(): Boolean =
        ledger.value?.memberRole in listOf(MemberRole.OWNER.code, MemberRole.EDITOR.code)

    override fun setDraftEditor(model: ExpenseDraftModel?) {
        draftEditorState.value = model
    }

    /** Saves the open editor's [draft] in the view model's scope; the editor closes once the ledger comes back. */
    fun setExpenseDraft(draft: XpExpenseDraft) {
        val editor = draftEditor ?: return
        if (editor.getDraft() !== draft) return
        viewModelScope.launch {
            if (commitExpenseDraft(editor) != null && draftEditor === editor) setDraftEditor(null)
        }
    }

    /** "Name ¥12.00" for one share row of [expense]; an unknown person shows as its id. */
    override fun describeShare(row: XpMoneyRow, expenseId: String, expenseTitle: String, expense: XpLedgerExpense): String {
        val name = ledger.value?.people?.firstOrNull { it.personId == row.personId }?.displayName ?: row.personId.orEmpty()
        return name + " " + LedgerFormat.money(row.cents, expense.currency)
    }
}
