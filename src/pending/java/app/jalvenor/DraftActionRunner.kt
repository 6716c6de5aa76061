/*
 * Dispatches one of three prompt behaviours from untyped constructor arguments and casts each
 * argument to the type its branch needs.
 */
package app.jalvenor

import androidx.compose.runtime.MutableState
import app.trip.ui2.CanvasSelectAction
import app.trip.ui2.PlanViewModel
import app.ui.jalvenor.ForwardStringResult
import app.ui.jalvenor.JalvenorViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Prompt action; [kind] 0 and 1 switch the canvas layout, any other kind forwards the share
 * token or, when [flag] is set, launches the forwarding coroutine.
 */
class DraftActionRunner(
    private val kind: Int,
    private val flag: Boolean,
    private val draft: Any?,
    private val state: Any?,
    private val callback: Any?,
    private val key: Any?,
    private val value: Any?,
) : () -> Unit {
    /**
     * Every argument is held as Any? and cast where it is used. A wrong type throws
     * ClassCastException, and a null argument throws at its !!.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        // For other kinds, without flag, draft is called with state's shareToken. With flag,
        // callback serves as the scope that launches ForwardStringResult.
        when (kind) {
            // With flag set, kind 0 only sets the value state to true and does not switch the
            // layout.
            0 -> if (flag) {
                (value!! as MutableState<Boolean>).value = true
            } else switchCanvasMode(
                draft!! as CanvasDetailViewModel, state!! as PlanViewModel, callback!! as (Any?) -> Unit,
                key!! as String?, (value!! as MutableState<Boolean>), SplitMode.FULL,
            )
            // Kind 1 always switches the layout: flag selects FULL, otherwise SPLIT.
            1 -> switchCanvasMode(
                draft!! as CanvasDetailViewModel, state!! as PlanViewModel, callback!! as (Any?) -> Unit,
                key!! as String?, (value!! as MutableState<Boolean>),
                if (flag) SplitMode.FULL else SplitMode.SPLIT,
            )
            else ->
                if (!flag) (draft!! as (Any?) -> Unit)((state!! as JalvenorViewModel).shareToken) else (callback!! as CoroutineScope).launch(
                    block = ForwardStringResult(state!! as JalvenorViewModel, key!! as CanvasSelectAction, null),
                )
        }
    }
}
