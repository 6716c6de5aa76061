/*
 * Commits the roster editor's draft through the view model, with a callback built from the editor,
 * the filter state and 1, and returns whatever the commit yields.
 */
package app.expense.ui

import androidx.compose.runtime.MutableState

class PrefetchJob(
    private val viewModel: LedgerViewModel,
    private val state: RosterEditor,
    private val filter: MutableState<Any?>
) {
    suspend operator fun invoke(): Any? {
        return viewModel.commitRosterDraft(state, ActionCallback2(state, filter, 1))
    }
}
