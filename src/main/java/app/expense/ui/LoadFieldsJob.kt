/*
 * Loads a result from the source for the current name and code. It then clears the busy flag and
 * either stores the result or calls onError.
 */
package app.expense.ui

import androidx.compose.runtime.MutableState

class LoadFieldsJob(
    private val source: ExpenseDraftSource,
    private val onError: ErrorCallback,
    private val nameState: MutableState<String>,
    private val codeState: MutableState<String>,
    private val busyState: MutableState<Boolean?>,
    private val resultState: MutableState<String?>
) {
    suspend fun run() {
        // Both values are read before the suspending load, so edits made during the load are not
        // used.
        val name = nameState.value
        val code = codeState.value
        val result = source.load(name, code)
        // The busy flag is cleared for both null and non-null results, but it stays set if load
        // throws.
        busyState.value = false
        if (result == null) {
            onError()
        } else {
            resultState.value = result
        }
    }
}
