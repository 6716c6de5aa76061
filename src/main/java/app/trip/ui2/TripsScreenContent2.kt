package app.trip.ui2

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import app.jalvenor.JalvenorLinkedTripFocus
import app.canvas.CanvasListViewModel
import app.jalvenor.LinkedCanvasNavigation

val TRIP_ROUTES: Set<String> = setOf("trips", "roadbooks", "me")

// Selects the linked trip's canvas; wide layouts stay on the trips list, others open the canvas route.
fun handleTripSelection(
    primary: PlanViewModel,
    tripsViewModel: CanvasListViewModel,
    tripsOnly: Boolean,
    navigator: NavHostController,
    selectedState: MutableState<LinkedCanvasNavigation?>,
    selected: LinkedCanvasNavigation,
) {
    // Blank canvas ids and inactive screens are ignored, so nothing is selected and no navigation
    // happens.
    if (selected.canvasId.isBlank() || !primary.isTrips()) return
    val canvasId = selected.canvasId
    // The link is kept for the canvas to take its focus from.
    selectedState.value = selected
    tripsViewModel.selectCanvas(canvasId)
    if (tripsOnly) {
        navigateToRoute(navigator, "trips")
        return
    }
    navigator.navigate("canvas/$canvasId") {
        launchSingleTop = true
    }
}
