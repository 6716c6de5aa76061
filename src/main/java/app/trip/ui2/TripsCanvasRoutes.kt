package app.trip.ui2

import androidx.navigation.NavHostController
import app.canvas.CanvasListViewModel

/**
 * Without the split layout a selected canvas is shown on its own route: the selection moves into
 * the route and is cleared here, so coming back to the list does not open it again.
 */
internal fun syncSelectedCanvas(trips: CanvasListViewModel, screen: PlanViewModel, navHost: NavHostController) {
    val canvasId = trips.selectedCanvasId ?: return
    if (!screen.isTrips()) return
    trips.setQuery(null)
    navHost.navigate("canvas/$canvasId") {
        launchSingleTop = true
    }
}
