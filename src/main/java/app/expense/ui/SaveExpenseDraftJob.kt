/*
 * Starts an expense draft in the repository and builds an ExpenseDraftModel from it and the
 * current ledger. The model is then registered as the draft editor. The optional onDone handle is
 * passed to the model only when the draft has no expenseId. In every other outcome onDone is
 * cancelled here.
 */
package app.expense.ui

class SaveExpenseDraftJob(
    private val repository: ExpenseRepository,
    private val expenseId: Long?,
    private val isNew: Boolean,
    private val note: String,
    private val onDone: JobHandle?,
    private val flag: Boolean
) {
    suspend fun run() {
        // The pending job is cancelled when no draft was started, when the draft edits an existing expense, or on failure.
        val cancelJob = try {
            // A null draft means nothing was started, so the job is cancelled below.
            val draft = repository.beginExpenseDraft(expenseId, isNew)
            if (draft == null) {
                true
            } else {
                // Archived categories are left out. A null ledger gives empty people and
                // categories and no existing expense.
                val model = ExpenseDraftModel(
                    client = repository.client,
                    canvasId = repository.getCanvasId(),
                    template = draft,
                    people = repository.ledger.value?.people.orEmpty(),
                    categories = repository.ledger.value?.categories.orEmpty().filter { !it.archived },
                    label = note,
                    existingExpense = repository.ledger.value?.expenses?.firstOrNull { it.id == draft.expenseId },
                    draftJob = if (draft.expenseId == null) onDone else null
                )
                // Saving starts true when flag is set, or when there is no expenseId and the user
                // lacks the edit role. For example, flag=false, expenseId=null and no edit role
                // gives true.
                model.setSaving(flag || (expenseId == null && repository.hasEditRole().not()))
                repository.setDraftEditor(model)
                // This is true for an existing expense, so onDone is cancelled below, because the
                // model was given no draftJob.
                draft.expenseId != null
            }
        } catch (e: Throwable) {
            // On any exception onDone is cancelled before rethrowing, so the cancel check after
            // the try is never reached.
            if (onDone != null) onDone.cancel()
            throw e
        }
        if (cancelJob && onDone != null) onDone.cancel()
    }
}
