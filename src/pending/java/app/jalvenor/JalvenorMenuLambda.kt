/*
 * Builds the dropdown entries for one stop, and the constructor values decide which entries
 * appear. The primary and secondary place entries use remembered ConfirmAction objects, while the
 * memo, trip-link and create-trip entries get StopSelectionAction or TripLinkAction objects. All
 * of them receive the same menuState and onSecondaryClick. Entries appear in a fixed order:
 * primary place, secondary place, memo, trip links, create trip, then link trip.
 */
package app.jalvenor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import app.jalvenor.StopSelectionAction
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.XpRbStop

class JalvenorMenuLambda(val primaryPlace: PlaceShareReference?, val onPrimaryClick: ((PlaceShareReference) -> Unit)?, val menuState: MutableState<Boolean>, val onSecondaryClick: ((PlaceShareReference) -> Unit)?, val secondaryPlace: PlaceShareReference?, val showOpenLink: Boolean, val jalvenorId: String, val linkCount: Int, val showCreateTrip: Boolean, val jalvenorState: Any, val stop: XpRbStop, val tripLinks: Any, val createTripAction: (() -> Unit)?) {
    // Content of the stop's DropdownMenu
    @Composable
    operator fun invoke(dropdownMenuScope: ColumnScope) {
        val primary = primaryPlace
        val primaryCallback = onPrimaryClick
        if (primary != null && primaryCallback != null) {
            // Shown only when both the place and its callback are present; the remembered action
            // is rebuilt only when one of its four keys changes, and variant 0 marks it as the
            // primary entry.
            val primarySelection = remember(menuState, onSecondaryClick, primaryCallback, primary) { ConfirmAction(onSecondaryClick, primaryCallback, primary, menuState, 0) }
            DropdownMenuItem(text = StopMenuItems.primaryText, onClick = primarySelection)
        }
        val secondary = secondaryPlace
        if (secondary != null) {
            // Needs only the place itself; onPrimaryClick goes in even when null, and variant 1
            // marks the secondary entry.
            val secondarySelection = remember(menuState, onSecondaryClick, onPrimaryClick, secondary) { ConfirmAction(onSecondaryClick, onPrimaryClick, secondary, menuState, 1) }
            DropdownMenuItem(text = { SharedPlaceLabel(secondary) }, onClick = secondarySelection)
        }
        if (showOpenLink) {
            // Test tags carry jalvenorId, so items from different roadbooks get distinct tags.
            DropdownMenuItem(text = StopMenuItems.memoText, onClick = StopSelectionAction(onSecondaryClick, jalvenorState, stop, menuState, 5), modifier = Modifier.testTag("rb.memo.open.$jalvenorId"))
        }
        // A count of zero or below hides the trip-links entry, while any positive count both shows
        // it and becomes its label.
        if (linkCount > 0) {
            DropdownMenuItem(text = { TripLinksLabel(linkCount) }, onClick = TripLinkAction(onSecondaryClick, tripLinks, stop, menuState, 0), modifier = Modifier.testTag("rb.trip.links.$jalvenorId"))
        }
        // showCreateTrip gates two entries, create trip here and link trip below, so they always
        // appear or disappear together.
        if (showCreateTrip) {
            DropdownMenuItem(text = StopMenuItems.createTripText, onClick = StopSelectionAction(onSecondaryClick, createTripAction, stop, menuState, 6), modifier = Modifier.testTag("rb.trip.create.$jalvenorId"))
        }
        if (showCreateTrip) {
            // Variant 1 here separates this entry from the trip-links entry above, which uses
            // variant 0 with the same arguments.
            DropdownMenuItem(text = StopMenuItems.linkTripText, onClick = TripLinkAction(onSecondaryClick, tripLinks, stop, menuState, 1), modifier = Modifier.testTag("rb.trip.link.$jalvenorId"))
        }
    }
}
