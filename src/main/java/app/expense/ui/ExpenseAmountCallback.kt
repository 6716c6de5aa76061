package app.expense.ui

import androidx.compose.runtime.MutableState
import kotlin.Function0

class ExpenseAmountCallback(
    private val expenseState: ExpenseDraftModel,
    private val amountState: MutableState<Any?>,
    // 0: copy the draft's amount text, otherwise: reset the flag when inactive
    private val kind: Int,
) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            // A null amount text becomes an empty string, so this branch never writes null.
            0 -> amountState.value = expenseState.getDraft().amountText.orEmpty()
            else -> if (expenseState.saving) {
                amountState.value = false
            }
        }
    }
}
