/*
 * A suspend job that reports one user's arrival at a jalvenor in the view model's current canvas,
 * through the view model's client.
 */
package app.jalvenor

/** 标记路书到达 */
class JalvenorArriveJob(private val viewModel: CanvasDetailViewModel, private val jalvenorId: String, private val userId: String) : suspend () -> Any? {
    override suspend fun invoke(): Any? = viewModel.client.jalvenorArrive(viewModel.canvasId(), jalvenorId, userId)
}
