/*
 * Packs several view-model operations into one zero-argument function object. The action code,
 * fixed at construction, picks which one runs on each invoke; action 0 returns the canvas days,
 * while the others only have side effects and return Unit.
 */
package app.jalvenor

/**
 * 合并的 `() -> Any?` 函数对象，`action` 决定执行哪段：
 *   0 = 取 canvas.days（为空时返回空列表）
 *   1 = 置为加载中、重置状态并清除地图目标
 *   2 = 进入地图 jalvenor all
 *   其它 = 清除提示
 */
class CanvasActionLambda(
    private val viewModel: CanvasDetailViewModel,
    private val action: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (action) {
        0 -> viewModel.currentCanvas()?.days.orEmpty()
        1 -> { viewModel.setLoadState(LoadState.LOADING); viewModel.started = false; viewModel.reset(); viewModel.consumeMapTarget(); Unit }
        2 -> { viewModel.setMapTarget(MapTarget(ItemScope.JALVENOR_ALL, -1)); Unit }
        3 -> { viewModel.showError(null); Unit }
        else -> { viewModel.showError(null); Unit }
    }
}
