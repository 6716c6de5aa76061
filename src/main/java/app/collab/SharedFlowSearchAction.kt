package app.collab

import androidx.compose.runtime.MutableState
import app.bridge.ConsentManager
import app.collab.ui.CollabUi
import kotlinx.coroutines.CoroutineScope

/** The WeChat invite held back until the SDK terms are accepted: starts it with the arguments it was given. */
class SharedFlowSearchAction(
    private val generation: Long,
    private val runtime: ConsentManager,
    private val jobState: MutableState<*>,
    private val statusState: MutableState<*>,
    private val scope: CoroutineScope,
    private val viewModel: CollabViewModel,
    private val canvasId: String,
) : () -> Unit {
    override fun invoke() {
        CollabUi.startCollabLoad(generation, runtime, jobState, statusState, scope, viewModel, canvasId)
    }
}
