/*
 * A text-change callback that first writes the new text into Compose state. Unless the model is
 * saving, it then forwards the text on the scope: which 0 applies it as a code, 1 sends it to
 * draft field 1, and any other value sends it to field 5.
 */
package app.expense.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.launch

class InputChangeHandler(
    private val which: Int,
    private val presenter: ExpenseDraftModel,
    private val scope: AppScope,
    private val valueState: MutableState<Boolean>,
    private val textState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(p1: String) {
        // Both states are updated even while saving, so the field still shows what was typed.
        valueState.value = true
        textState.value = p1
        if (presenter.saving.not()) {
            when (which) {
                0 -> scope.launch { ApplyCodeJob(presenter, p1).run() }
                1 -> scope.launch { RequestPhaseOneJob(presenter, p1).run() }
                else -> scope.launch { RequestPhaseFiveJob(presenter, p1).run() }
            }
        }
    }
}
