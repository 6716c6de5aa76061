/*
 * Creates a share link for the canvas and builds a poster from its URL. The poster, URL, error and
 * loading flag are written only while requestId still equals posterSeq, so a superseded request
 * never overwrites newer state.
 */
package app.jalvenor

import com.ixtanor.core.shared.CoreException
import java.util.concurrent.CancellationException

internal class PosterShareJob(
    private val viewModel: CanvasDetailViewModel,
    private val requestId: Long,
) {
    suspend fun run() {
        val client = viewModel.client
        viewModel.posterLoading.value = true
        try {
            val share = client.shareCreate(viewModel.canvasId())
            // A null share URL is passed on as an empty string.
            val built = client.posterBuild(viewModel.canvasId(), share.url.orEmpty())
            if (requestId == viewModel.posterSeq) {
                viewModel.poster.value = built
                viewModel.posterUrl.value = share.url
            }
        } catch (error: CancellationException) {
            // Cancellation is rethrown so the coroutine ends instead of being reported as a failed
            // poster.
            throw error
        } catch (error: CoreException) {
            if (requestId == viewModel.posterSeq) {
                viewModel.posterError.value = error.displayMessage ?: "长图生成失败，请重试"
            }
        } catch (error: Exception) {
            if (requestId == viewModel.posterSeq) viewModel.posterError.value = "长图生成失败，请重试"
        } finally {
            if (requestId == viewModel.posterSeq) {
                viewModel.posterLoading.value = false
            }
        }
    }
}
