/*
 * Commits a split to the draft and then calls onDone. When enabled, each positive numeric amount
 * becomes a money row in cents; otherwise only the selected participant ids are saved.
 */
package app.expense.ui

import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.XpMoneyRow

suspend fun SaveMoneyRowsCoroutine(
    repository: ExpenseDraftModel,
    onDone: () -> Unit,
    enabledState: MutableState<Boolean>,
    amountsState: MutableState<Map<String, String>>,
    selectionState: MutableState<Set<String>>
) {
    if (enabledState.value) {
        val rows = amountsState.value.mapNotNull { (personId, amount) ->
            amount.toDoubleOrNull()?.takeIf { it > 0 }?.let { value ->
                XpMoneyRow().apply {
                    this.personId = personId
                    // Rounds to the nearest cent, so "12.5" gives 1250; blank, zero, negative or
                    // non-numeric amounts were already dropped.
                    this.cents = Math.round(value * 100)
                }
            }
        }
        repository.updateDraft(12, shares = rows)
    } else {
        repository.updateDraft(11, detailParticipantIds = selectionState.value.toList())
    }
    onDone()
}
