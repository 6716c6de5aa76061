/*
 * Acts only while the view model still holds this exact draft model: kind 0 copies the draft in
 * once a ledger is loaded; other kinds mark saving and clear the editor.
 */
package app.expense.ui

import kotlin.Function0

class ExpenseSelectionHandler(
    private val viewModel: LedgerViewModel,
    private val expenseState: ExpenseDraftModel,
    // 0: push the draft to the view model, otherwise: close the editor
    private val kind: Int,
) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> if (viewModel.draftEditor === expenseState && viewModel.ledger.value != null) {
                viewModel.setExpenseDraft(expenseState.getDraft())
            }
            else -> if (viewModel.draftEditor === expenseState) {
                expenseState.setSaving(true)
                viewModel.setDraftEditor(null)
            }
        }
    }
}
