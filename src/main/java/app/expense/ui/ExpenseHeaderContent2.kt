/*
 * Renders one of two header blocks for the expense editor from the draft model, picked by kind.
 * Kind 0 shows a title that depends on whether the draft has an id and on the saving flag, plus a
 * one-line label when present. Any other kind shows a fixed heading with the model's error message
 * below it in the error colour when that message is non-null.
 */
package app.expense.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

class ExpenseHeaderContent2(
    private val expenseState: ExpenseDraftModel,
    // 0: title with optional label, otherwise: heading with optional error message
    private val kind: Int,
) {
    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> Column {
                val draft = expenseState.getDraft()
                val status = expenseState.saving
                // A draft with an id picks between two strings by the saving flag; a draft without
                // an id always gets the third.
                Text(text = if (draft.expenseId != null) if (status) stringResource(R.string.ai_ledger_ui_a09a5e19eaba) else stringResource(R.string.ai_ledger_ui_bc23b41034b9) else stringResource(R.string.ai_ledger_ui_b491aaf45d12), style = MaterialTheme.typography.titleMedium)
                val label = expenseState.label
                // Blank labels, such as only spaces, are skipped just like null.
                if (label != null && !label.isBlank()) {
                    Text(
                        text = label,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            else -> Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(text = stringResource(2131624180))
                val exc = expenseState.errorMessage
                if (exc != null) {
                    Text(text = exc, color = MaterialTheme.colorScheme.error)
                }
            }
        }
    }
}
