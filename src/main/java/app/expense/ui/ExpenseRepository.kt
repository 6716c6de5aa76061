/*
 * Declares the ledger operations the expense screens call. The current ledger is kept in the
 * ledger state. Each mutating suspend call returns the ledger it produced or null, and
 * beginExpenseDraft returns a draft to edit, or null.
 */
package app.expense.ui

import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.NetworkSnapshot
import com.ixtanor.core.shared.XpExpenseDraft
import com.ixtanor.core.shared.XpLedger
import com.ixtanor.core.shared.XpLedgerExpense
import com.ixtanor.core.shared.XpMoneyRow

/**
 * The ledger of one trip as the expense jobs, rows and suspended states see it; LedgerViewModel is
 * the one implementation.
 */
interface ExpenseRepository {
    val client: CoreClientApi
    val ledger: MutableState<XpLedger?>

    fun getCanvasId(): String

    suspend fun refreshLedger()

    suspend fun fetchLedger(generation: Long, useCache: Boolean, prepareMembers: Boolean)

    suspend fun startObserving()

    suspend fun onNetworkChanged(snapshot: NetworkSnapshot)

    suspend fun commitExpenseDraft(model: ExpenseDraftModel): XpLedger?

    suspend fun commitRosterDraft(editor: RosterEditor, onDone: () -> Unit): XpLedger?

    suspend fun setBudget(amountCents: Int, currency: String, scope: String): XpLedger?

    suspend fun createCategory(name: String, icon: String): XpLedger?

    suspend fun archiveCategory(categoryId: String): XpLedger?

    suspend fun beginExpenseDraft(expenseId: Long?, isNew: Boolean): XpExpenseDraft?

    fun hasEditRole(): Boolean

    /**
     * LedgerScreen passes a model built from a kept draft here to open that draft in the expense
     * editor.
     */
    fun setDraftEditor(model: ExpenseDraftModel?)

    fun describeShare(row: XpMoneyRow, expenseId: String, expenseTitle: String, expense: XpLedgerExpense): String
}
