package app.expense.ui

import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.XpAnalyticsAttempt
import com.ixtanor.core.shared.XpLedger
import com.ixtanor.core.shared.XpLedgerCategory
import dalvorix.PageTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/** How the expense list is grouped: by category, or by the trip's day. */
enum class GroupingMode(val labelRes: Int) {
    CATEGORY(R.string.ledger_group_category),
    DAY(R.string.ledger_group_day),
}

/** A category the expense list can be narrowed to. */
typealias CategoryOption = XpLedgerCategory

/** The scope the expense form's field jobs run in. */
typealias AppScope = CoroutineScope

/** The analytics attempt a new expense is submitted with (CreateManualExpenseCoroutine), started as the editor opens. */
typealias JobHandle = Deferred<XpAnalyticsAttempt?>

/** Where the analytics attempt of a manual expense begins. */
typealias LedgerPortalRepository = PageTracker

/** Receives the ledger a save or a delete gives. */
typealias NavigationController = (XpLedger) -> Unit

typealias IntCallback = (Int) -> Unit

/** Gives the index of the grouping on show. */
typealias ScrollContext = () -> Int

typealias FinishCallback = () -> Unit

typealias ErrorCallback = () -> Unit

typealias ConditionProvider = suspend () -> Boolean

typealias LedgerLoader = suspend (String) -> String?

/** Checks a name and a code; a message, or null when both may be used. */
fun interface InputChecker {
    suspend fun check(name: String, code: String): String?
}

/** Loads what a name and a code give, or null. */
fun interface ExpenseDraftSource {
    suspend fun load(name: String, code: String): String?
}

/** Kind 1 closes the roster sheet: the sheet's state is cleared. */
class ActionCallback2(
    private val editor: RosterEditor,
    private val state: MutableState<Any?>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        if (kind == 1) state.value = null
    }
}
