/*
 * Validates the name and code, clears the busy flag, and then either calls onValid or stores the
 * preset value as the error.
 */
package app.expense.ui

import androidx.compose.runtime.MutableState

class SubmitFormJob(
    private val validator: ValidateInputJob,
    private val onValid: () -> Unit,
    private val value: String,
    private val nameState: MutableState<String>,
    private val codeState: MutableState<String>,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>
) {
    suspend fun run() {
        // Only the name is trimmed. For example, " Ann " is checked as "Ann", while the code is
        // passed exactly as typed.
        val name = nameState.value.trim()
        val code = codeState.value
        val valid = validator.validate(name, code)
        busyState.value = false
        if (valid) onValid() else errorState.value = value
    }
}
