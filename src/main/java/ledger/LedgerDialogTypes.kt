package ledger

import androidx.compose.runtime.MutableState
import app.expense.ui.InputChecker
import com.ixtanor.core.shared.XpExpenseDraft

/**
 * A new category asked for in the categories sheet: [onCreate] gets the trimmed name and the icon,
 * [error] shows why it was refused and [checker], when given, checks name and icon first.
 */
class CategoryCreateRequest(
    val onCreate: (String, String) -> Unit,
    val error: MutableState<String?>,
    val checker: InputChecker?,
)

/** An expense draft the ledger keeps unsubmitted (the editor was left without saving). */
class LedgerEntry(val draft: XpExpenseDraft)
