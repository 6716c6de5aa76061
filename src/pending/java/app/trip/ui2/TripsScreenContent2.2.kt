package app.trip.ui2

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import app.jalvenor.JalvenorLinkedTripFocus
import app.canvas.CanvasListViewModel

// Not in the build: nothing calls it, and JalvenorLinkedTripFocus has no canvasId or trip.
// Selects the linked trip's canvas; wide layouts stay on the trips list, others open the canvas route.
fun handleTripSelection(
    primary: PlanViewModel,
    tripsViewModel: CanvasListViewModel,
    tripsOnly: Boolean,
    navigator: NavHostController,
    selectedState: MutableState<JalvenorLinkedTripFocus?>,
    selected: JalvenorLinkedTripFocus,
) {
    // Blank canvas ids and inactive screens are ignored, so nothing is selected and no navigation
    // happens.
    if (selected.canvasId.isBlank() || !primary.isTrips()) return
    val canvasId = selected.canvasId
    // The focus is kept only when its trip points at this same canvas; otherwise it is cleared.
    selectedState.value = if (selected.trip?.canvasId == canvasId) selected else null
    tripsViewModel.selectCanvas(canvasId)
    if (tripsOnly) {
        navigateToRoute(navigator, "trips")
        return
    }
    navigator.navigate("canvas/$canvasId") {
        launchSingleTop = true
    }
}
