/*
 * Calls loader with the key and stores its possibly null result in the output state.
 */
package app.expense.ui

import androidx.compose.runtime.MutableState

class SetFieldJob(
    private val loader: LedgerLoader,
    private val key: String,
    private val output: MutableState<String?>
) {
    suspend fun run() {
        output.value = loader(key)
    }
}
