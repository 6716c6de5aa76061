/*
 * Queries the reservation item for one target by its poiId, and marks the target LOADING first. It
 * returns the index, whether the query succeeded, and the matched item, so the caller can apply
 * the result.
 */
package app.reminder

import com.ixtanor.core.shared.XpReservationItem
import java.util.concurrent.CancellationException

// 返回 (idx, 是否成功, 匹配到的条目)
internal suspend fun fetchReservationItem(vm: ReminderViewModel, idx: Int): Triple<Int, Boolean, XpReservationItem?> {
    val state = vm.targetItems.value[idx]
    val poiId = state.target.poiId ?: ""
    state.status = ReservationLoadState.LOADING
    return try {
        val canvasId = vm.resolveCanvasId()
        val conf = vm.client.reservationQuery(canvasId, listOf(poiId))
        val matched = conf.items.firstOrNull { it.poiId == poiId } ?: conf.items.firstOrNull()
        Triple(idx, true, matched)
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops. Any other exception becomes a failed
        // result with no item.
        throw e
    } catch (_: Exception) {
        Triple(idx, false, null)
    }
}
