/*
 * Wraps an undo between two ids as a suspend call; the canvas id is read only when the task is
 * invoked, not when it is built.
 */
package app.jalvenor

class JalvenorUndoTask(
    private val repository: CanvasDetailViewModel,
    private val fromId: String,
    private val toId: String,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        val canvasId = repository.canvasId()
        return repository.client.jalvenorUndo(canvasId, fromId, toId)
    }
}
