/*
 * Wraps one suspending call to viewModel.fetchDisplayCanvas and returns its result untyped.
 */
package app.jalvenor

class CanvasRefreshCoroutine(private val viewModel: CanvasDetailViewModel) {
    suspend fun run(): Any? {
        return viewModel.fetchDisplayCanvas()
    }
}
