/*
 * Runs the trip list's removal and dialog actions as plain function objects. The constructor's
 * kind picks the branch, and the two untyped fields are cast to what that branch expects, so a
 * mismatched pair throws ClassCastException when invoked.
 */
package app.canvas

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

// Zero-argument actions of the trip list; [kind] selects which one runs. Kinds 0, 1 and the
// library kinds 5 to 20 are in the pending CanvasActions.kt.
class CanvasActions(private val kind: Int, private val first: Any?, private val second: Any?) : () -> Any? {

    /**
     * Keeps the action first and the flag second, which kinds 3 and 4 rely on.
     */
    constructor(action: () -> Unit, flag: MutableState<Boolean>, kind: Int) : this(kind, action, flag)

    override fun invoke(): Any? {
        when (kind) {
            2 -> {
                val remove = second as ConfirmRemovalRequest
                val item = remove.item
                val contextHandle = first as CanvasListViewModel
                val event = contextHandle.getPending() as? ConfirmRemovalRequest
                // The removal runs only if the pending confirmation still refers to the same item
                // id and no other removal is busy; a stale or replaced confirmation does nothing.
                if (event != null && !contextHandle.isBusy() && event.item.id == item.id) {
                    val id = item.id
                    if (id != null) {
                        contextHandle.setBusy(true)
                        contextHandle.setSelectedId(null)
                        // Started lazily so loadJob holds the job before its body can run, which
                        // lets reset() cancel it.
                        val job = contextHandle.viewModelScope.launch(start = CoroutineStart.LAZY) {
                            CanvasRemoveContinuation(contextHandle, id, event).invoke(this)
                        }
                        contextHandle.loadJob = job
                        job.start()
                    }
                }
            }

            // Kind 3 runs the action before raising the flag; kind 4 lowers the flag before
            // running the action.
            3 -> {
                val onDismiss = first as () -> Any?
                onDismiss.invoke()
                val onConfirm = second as MutableState<Boolean>
                onConfirm.value = true
            }

            4 -> {
                val onDismiss = second as MutableState<Boolean>
                onDismiss.value = false
                val onConfirm = first as () -> Any?
                onConfirm.invoke()
            }

            else -> {}
        }
        return Unit
    }
}
