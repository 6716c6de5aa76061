package app.trip.ui2

import androidx.compose.runtime.MutableState
import app.update.ExpenseViewModel
import kotlinx.coroutines.CoroutineScope

/** Raises [flag] while [model] refreshes and clears it again, also when the refresh fails. */
class FlagSetterCoroutine(
    private val model: ExpenseViewModel,
    private val flag: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The flag is raised before refresh starts so observers see it at once.
        flag.value = true
        // finally clears the flag even when refresh throws or the coroutine is cancelled.
        try { model.refresh() } finally { flag.value = false }
    }
}
