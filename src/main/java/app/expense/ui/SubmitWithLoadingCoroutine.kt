/*
 * Applies the entered amounts to the draft and calls onSuccess then onDone only when a save is
 * reported. Loading is cleared in finally, even after a failure or cancellation.
 */
package app.expense.ui

import androidx.compose.runtime.MutableState

suspend fun SubmitWithLoadingCoroutine(
    repository: ExpenseDraftModel,
    onSuccess: ExpenseAmountCallback,
    onDone: () -> Unit,
    inputState: MutableState<Map<String, String>>,
    loadingState: MutableState<Boolean>
) {
    try {
        val saved = repository.applyAmounts(inputState.value)
        if (saved) {
            onSuccess()
            onDone()
        }
    } finally {
        loadingState.value = false
    }
}
