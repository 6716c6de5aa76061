package app.jalvenor

import com.ixtanor.core.shared.CoreException
import kotlinx.coroutines.CoroutineScope

/**
 * 选中某天后刷新画布；当前地图目标为路书日时同步为新选中的日。
 */
class SelectDayCoroutine(
    private val viewModel: CanvasDetailViewModel,
    private val day: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
         try {
            viewModel.setCanvas(viewModel.client.canvasSelectDay(viewModel.canvasId(), day))
            // The map target is re-pointed only when it already shows a jalvenor day. The day
            // index is read only after setCanvas has stored the new canvas.
            if (viewModel.currentMapTarget()?.kind == ItemScope.JALVENOR_DAY) {
                val selectedIndex = viewModel.currentDayIndex()
                viewModel.setMapTarget(MapTarget(ItemScope.JALVENOR_DAY, selectedIndex))
            }
        } catch (e: CoreException) {
            // On CoreException its displayMessage is shown and the canvas keeps its previous
            // value. Other exceptions propagate.
            viewModel.showError(e.displayMessage)
        }
        return Unit
    }
}
