package app.jalvenor

import com.ixtanor.core.shared.CoreException
import java.util.concurrent.CancellationException

internal class PosterShareJob(
    private val viewModel: JalvenorViewModel,
    private val requestId: Long,
) {
    suspend fun run() {
        val client = viewModel.client
        viewModel.setSaving(true)
        try {
            val share = client.shareCreate(viewModel.canvasId)
            val built = client.posterBuild(viewModel.canvasId, share.url.orEmpty())
            // Results apply only if no newer request replaced this one; otherwise the poster and
            // url are dropped.
            if (requestId == viewModel.draftSeq) {
                viewModel.previewState.value = built
                viewModel.arrangeState.value = share.url
            }
        } catch (error: CancellationException) {
            // Rethrow cancellation so the generic Exception catch below cannot swallow it.
            throw error
        } catch (error: CoreException) {
            if (requestId == viewModel.draftSeq) {
                viewModel.setHint(error.displayMessage ?: "长图生成失败，请重试")
            }
        } catch (error: Exception) {
            if (requestId == viewModel.draftSeq) viewModel.setHint("长图生成失败，请重试")
        } finally {
            // Only the latest request clears saving, so a stale job cannot end a newer one's.
            if (requestId == viewModel.draftSeq) {
                viewModel.setSaving(false)
            }
        }
    }
}
