/*
 * A "day:" prefix sets the draft date from the parsed suffix, or -1 if it is not a number; any
 * other key goes through unchanged.
 */
package app.expense.ui

suspend fun DayPrefixCoroutine(repository: ExpenseDraftModel, dayKey: String) {
    if (dayKey.startsWith("day:")) {
        repository.updateDraft(8, expenseDate = dayKey.drop(4).toLongOrNull() ?: -1L)
    } else {
        repository.updateDraft(7, dayKey)
    }
}
