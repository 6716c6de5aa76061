/*
 * Runs the checker on two inputs and stores its message in resultState. A null message counts as
 * success.
 */
package app.expense.ui

import androidx.compose.runtime.MutableState

class ValidateInputJob(
    private val checker: InputChecker,
    private val resultState: MutableState<String?>
) {
    suspend fun validate(first: String, second: String): Boolean {
        val result = checker.check(first, second)
        // A null result also clears any earlier message from the state.
        resultState.value = result
        return result == null
    }
}
