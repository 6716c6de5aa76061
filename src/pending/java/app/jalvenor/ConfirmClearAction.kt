/*
 * Zero-argument callback that passes its captured arguments to saveMemo; only when saveMemo
 * returns true does it increment counter and clear errorState.
 */
package app.jalvenor

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.XpRbStop

class ConfirmClearAction(
    private val memoId: Long,
    private val text: String,
    private val repository: PlanViewModel,
    private val source: String,
    private val viewModel: JalvenorViewModel,
    private val key: String,
    private val stop: XpRbStop,
    private val counter: MutableLongState,
    private val errorState: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        if (saveMemo(memoId, text, repository, source, viewModel, key, stop, counter, errorState)) {
            // Bumping counter only on success means observers of it see a change only after a save
            // that succeeded.
            counter.longValue += 1L
            errorState.value = null
        }
    }
}
