/*
 * The composer's restart body for one day's trip item row. On invoke, it calls tripItemRow with
 * the captured day, index, item, selection and view model. It first forces bit 0x01 into the
 * stored flags and passes the result through updateChangedFlags.
 */
package app.jalvenor

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpTripItem

/** 重组时以更新后的 changed 标志重新调用某日的行程项行 */
class DayItemContent(
    private val day: XpCanvasDay,
    private val dayIndex: Int,
    private val item: XpTripItem,
    private val selected: Boolean,
    private val viewModel: CanvasDetailViewModel,
    private val flags: Int,
    private val mode: Int,
) : (Composer, Int) -> Unit {

  override fun invoke(composer: Composer, changed: Int) {
    when (mode) {
      0 -> {
        val ci: Int = updateChangedFlags(flags or 0x01)
        tripItemRow(day, dayIndex, item, selected, viewModel, composer, ci)
      }
      else -> {
        val ci: Int = updateChangedFlags(flags or 0x01)
        tripItemRow(day, dayIndex, item, selected, viewModel, composer, ci)
      }
    }
  }
}
