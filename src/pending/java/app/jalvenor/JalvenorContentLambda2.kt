/*
 * Captures every argument of one stop row, so the row can be passed around as a composable
 * function object and rendered later, when invoked, by renderStopRow.
 */
package app.jalvenor

import androidx.compose.runtime.Composable
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.XpRbStop

class JalvenorContentLambda2(val _stop: XpRbStop, val isSelected: Boolean, val _jalvenorState: Any, val _tripState: N.x0_2, val _onStopClick: ((String) -> Unit)?, val title: String, val subtitle: String, val tripId: Long?, val linkAction: (() -> Unit)?, val formatTripRange: Any, val canCreateTrip: Boolean, val showLinks: Boolean, val isEditable: Boolean, val place: PlaceShareReference?, val onLinkClick: ((String) -> Unit)?, val changed: Int, val changedDefault: Int, val defaultFlags: Int) {
    @Composable
    operator fun invoke() {
        // Fifteen of the stored values go through in constructor order; the changed and default
        // flag fields are not passed along.
        renderStopRow(_stop, isSelected, _jalvenorState, _tripState, _onStopClick, title, subtitle, tripId, linkAction, formatTripRange, canCreateTrip, showLinks, isEditable, place, onLinkClick)
    }
}
