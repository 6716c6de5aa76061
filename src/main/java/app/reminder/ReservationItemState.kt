/*
 * Holds one target's load status and loaded item as Compose state, so the UI recomposes when the
 * fetch code updates them.
 */
package app.reminder

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ixtanor.core.shared.XpReservationItem
import com.ixtanor.core.shared.XpReservationTarget

/** 单个 target 的 loading 状态 */
class ReservationItemState(val target: XpReservationTarget) {
    var status: ReservationLoadState by mutableStateOf(ReservationLoadState.PENDING)
    var loadedItem: XpReservationItem? by mutableStateOf(null)

    /**
     * When poiId is null, the key falls back to dayIndex-poiName; day 2 with no name gives "2-?".
     */
    val key: String get() = target.poiId ?: "${target.dayIndex}-${target.poiName ?: "?"}"
}
