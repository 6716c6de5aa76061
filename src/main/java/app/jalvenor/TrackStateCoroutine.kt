/*
 * Acts on the view model's loadState as it is at each read, and a null onTransition turns both the
 * logging and the retire call into no-ops.
 */
package app.jalvenor

import app.zalvera.PreviewState
import kotlinx.coroutines.CoroutineScope

/**
 * 上报详情加载状态；加载失败或被拒绝时调用 retire。
 */
class TrackStateCoroutine(
    private val onTransition: PreviewState?,
    private val viewModel: CanvasDetailViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
         // The enum name is lowercased and logged under the "detail" key.
         onTransition?.analytics?.logTransitionOnce("detail", viewModel.loadState.value.name.lowercase())
                if (viewModel.loadState.value in listOf(LoadState.FAILED, LoadState.DENIED)) {
                    onTransition?.retire()
                }
        return Unit
    }
}
