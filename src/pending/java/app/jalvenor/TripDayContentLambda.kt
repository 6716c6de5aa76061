/*
 * Compose restart lambda that redraws one trip item row by calling TripItemRows.tripItemRow with
 * every captured argument in declaration order. It keeps no state of its own and does nothing
 * beyond that call, so each field must line up with the target's parameter list, and a new
 * parameter there needs a new field here and in the call.
 */
package app.jalvenor

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.collab.CollabViewModel
import app.trip.ui.TripTimelineLambda
import com.ixtanor.core.shared.XpCanvasDay
import com.ixtanor.core.shared.XpTripItem

internal class TripDayContentLambda(private val viewModel: JalvenorViewModel, private val day: XpCanvasDay, private val dayIndex: Int, private val item: XpTripItem, private val title: String?, private val subtitle: String?, private val enabled: Boolean, private val context: Context, private val mapStyle: CollabViewModel, private val zoom: Int, private val label: String?, private val slotA: Int, private val slotB: Int, private val duration: Long, private val onTimeClick: TripTimelineLambda, private val onTap: Any, private val onDrag: Any, private val onSelect: (Any) -> Unit, private val tag: String?, private val onLongPress: Any, private val position: Int, private val onClose: Any, private val scrollState: Any, private val onOpen: Any, private val onExpand: Any, private val padding: Any, private val onRefresh: Any, private val showsNotice: Boolean, private val alpha: Float, private val onHover: Any, private val onRetry: Any, private val onShare: Any, private val annotation: Any, private val changedBits: Int, private val defaultBits: Int, private val flags: Int, private val trailingFlags: Int) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // The incoming changed value is not used; only changedBits gets the low bit set, while the
        // other three flag words are updated as stored.
        val updatedChanged = updateChangedFlags(changedBits or 1); val updatedDefault = updateChangedFlags(defaultBits)
        val updatedFlags = updateChangedFlags(flags); val updatedTrailing = updateChangedFlags(trailingFlags)
        // The composer and the four updated flag words follow the 33 data arguments.
        TripItemRows.tripItemRow(viewModel, day, dayIndex, item, title, subtitle, enabled, context, mapStyle, zoom, label, slotA, slotB, duration, onTimeClick, onTap, onDrag, onSelect, tag, onLongPress, position, onClose, scrollState, onOpen, onExpand, padding, onRefresh, showsNotice, alpha, onHover, onRetry, onShare, annotation, composer, updatedChanged, updatedDefault, updatedFlags, updatedTrailing)
    }
}
