/*
 * Suspending entry point that returns whatever the view model's editable-canvas fetch returns.
 */
package app.jalvenor

internal suspend fun RefreshRepositoryAction(repository: CanvasDetailViewModel) = repository.fetchEditableCanvas()
