/*
 * The composer's restart body for a trip item's reservation info. On invoke, it re-renders
 * reservationInfo for the captured item, with bit 0x01 set in the stored flags and adjusted by
 * updateChangedFlags.
 */
package app.jalvenor

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.ixtanor.core.shared.XpTripItem

/** 重组时以更新后的 changed 标志重新调用行程项卡片 */
class TripItemContent(
    private val item: XpTripItem,
    private val flags: Int,
    private val mode: Int,
) : (Composer, Int) -> Unit {

  override fun invoke(composer: Composer, changed: Int) {
    when (mode) {
      0 -> {
        val ci: Int = updateChangedFlags(flags or 0x01)
        reservationInfo(item, composer, ci)
      }
      else -> {
        val ci: Int = updateChangedFlags(flags or 0x01)
        reservationInfo(item, composer, ci)
      }
    }
  }
}
