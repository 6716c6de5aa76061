/*
 * Draws one expense group: a header row, then one tappable row per listed expense. Each entry in
 * indexes is turned into an expense from the ledger, and that expense is matched to its category.
 * A display name is then picked for it, and a formatted amount, date and note go to the shared row
 * builder. The group reads only the ledger, and its one outward action is the onOpen callback.
 */
package app.ledger.ui2

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.expense.ui.ExpenseRowLambda
import app.expense.ui.LedgerViewModel
import app.ui.DispatchLambda
import com.ixtanor.core.shared.LedgerFormat
import com.ixtanor.core.shared.XpLedger

/**
 * One group of the expense list: its [title] and [subtitle] (the group's total) over the rows of
 * the expenses at [indexes] in the ledger; a tap on a row hands its expense to [onOpen]. [note] is
 * the group's tag.
 */
@Composable
fun CategorySection(
    title: String,
    subtitle: String,
    indexes: List<*>,
    note: String,
    ledger: XpLedger,
    viewModel: LedgerViewModel,
    onOpen: DispatchLambda,
) {
    // Tests find the group by "ledger.group.<note>" and its total by the same tag with ".total"
    // added, so two groups with the same note share both tags.
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp).testTag("ledger.group.$note"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(title, style = MaterialTheme.typography.titleSmall)
            Text(subtitle, Modifier.testTag("ledger.group.$note.total"), style = MaterialTheme.typography.titleSmall)
        }
        // Each entry must be an Int, because the `as Int` cast throws for any other type. An index
        // outside the expense list gets null from getOrNull, and `return@forEach` then skips that
        // row as if it were not listed.
        indexes.forEach { index ->
            val expense = ledger.expenses.getOrNull(index as Int) ?: return@forEach
            // Categories are searched in order for every row; an expense whose categoryId matches
            // none is drawn with a null category.
            val category = ledger.categories.firstOrNull { it.id == expense.categoryId }
            // The name falls back in order: a non-blank merchant, then the category's name, then
            // "". For example, merchant "  " with category "Food" gives "Food".
            val name = expense.merchant?.takeIf { it.isNotBlank() } ?: category?.name ?: ""
            // The tap hands over the whole expense, not its index, and each row is tagged
            // "ledger.expense.<id>".
            Box(Modifier.fillMaxWidth().clickable { onOpen(expense) }.testTag("ledger.expense." + expense.id)) {
                // ExpenseRowLambda returns a function of the Box's scope, which is called at once
                // with `this`. The amount goes in as cents with its currency through
                // LedgerFormat.money, and a null date or note goes in as "".
                ExpenseRowLambda(
                    36.dp, 12.dp, 8.dp, 12.dp, 160.dp, category, name, MaterialTheme.typography.bodyLarge,
                    LedgerFormat.money(expense.amountCents, expense.currency), expense.expenseDate.orEmpty(), expense,
                    viewModel, expense.id.toString(), name, expense.note.orEmpty(), MaterialTheme.typography.bodySmall, 1,
                )(this)
            }
        }
    }
}
