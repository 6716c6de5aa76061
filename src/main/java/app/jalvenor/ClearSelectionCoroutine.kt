/*
 * Hides and deselects the chosen canvas once it is already linked: if any trip's tripCanvasId
 * equals the selected item's id, visibleState turns false and the selection becomes null, and
 * otherwise both states stay as they are.
 */
package app.jalvenor

import androidx.compose.runtime.MutableState
import com.ixtanor.core.shared.XpCanvasListItem
import com.ixtanor.core.shared.XpJalvenorTripLink
import kotlinx.coroutines.CoroutineScope

internal class ClearSelectionCoroutine(
    private val trips: List<XpJalvenorTripLink>,
    private val selectedCanvasState: MutableState<Any?>,
    private val visibleState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
         // 已选画布已在关联列表中时隐藏并清空选择
                    val selected = (selectedCanvasState.value as XpCanvasListItem?)?.id ?: return Unit
                    if (trips.any { it.tripCanvasId == selected }) {
                        visibleState.value = false
                        selectedCanvasState.value = null
                    }
        return Unit
    }
}
