/*
 * Reads the map overlay for one day and segment through the view model's client, and stores it in
 * overlayState only while the request still matches the view model's state.
 */
package app.jalvenor

import app.coroutines.Coroutines
import app.coroutines.TaskScope
import com.ixtanor.core.shared.XpJalvenorMap
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

class LoadJalvenorMapCoroutine(
    val viewModel: JalvenorViewModel,
    val dayId: String,
    val segmentKey: String,
    val tripId: Long?,
    val filter: MapTarget
) {
    suspend fun invoke(scope: TaskScope) {
        try {
            val map: XpJalvenorMap = viewModel.client.jalvenorMapRead(viewModel.getCanvasId(), dayId, segmentKey)
            Coroutines.ensureActive(coroutineContext)
            // Drops a result whose trip, target, day or segment no longer matches, so a late reply
            // cannot overwrite newer state.
            if (viewModel.started && viewModel.ownerId == tripId && viewModel.getMapTarget() == filter && map.dayId == dayId && map.segmentKey == segmentKey) {
                viewModel.overlayState.value = map
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancellation is not swallowed by the general catch below.
            throw e
        } catch (e: Exception) {
            // A failed read keeps the current map
        }
    }

}
