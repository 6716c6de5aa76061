package app.jalvenor

/** Discards every pending draft, clears the list, resets the canvas and then runs [onFinished]. */
class DeleteDraftsCoroutine(
    private val repository: CanvasDetailViewModel,
    private val onFinished: () -> Unit,
) {
    suspend fun invoke() {
        // A null draft list counts as empty, and drafts are discarded one at a time in list order.
        for (row in repository.draftState.value ?: emptyList()) repository.discardDraft(row)
        repository.draftState.value = null
        repository.reset()
        // Runs only after the reset.
        onFinished.invoke()
    }
}
