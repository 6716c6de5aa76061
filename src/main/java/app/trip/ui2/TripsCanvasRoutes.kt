package app.trip.ui2

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import app.canvas.CanvasListViewModel
import app.jalvenor.LinkedCanvasNavigation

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

/** Back to the trips list, popping to it when it is on the back stack. */
internal fun leaveCanvasRoute(navHost: NavHostController) {
    if (!navHost.popBackStack("trips", false)) {
        navHost.navigate("trips") {
            launchSingleTop = true
        }
    }
}

/** With the split layout the canvas is shown beside the list: select it and go back to trips. */
internal fun showCanvasInTrips(trips: CanvasListViewModel, canvasId: String, navHost: NavHostController) {
    trips.selectCanvas(canvasId)
    leaveCanvasRoute(navHost)
}

/**
 * Opens a linked canvas: blank ids and a signed-out screen are ignored. The link is kept for the
 * canvas to focus; the split layout shows the canvas beside the list, otherwise on its route.
 */
internal fun openLinkedCanvas(
    screen: PlanViewModel,
    trips: CanvasListViewModel,
    pushCanvasAvailable: Boolean,
    navHost: NavHostController,
    hostPanel: MutableState<LinkedCanvasNavigation?>,
    navigation: LinkedCanvasNavigation,
) {
    if (navigation.canvasId.isBlank() || !screen.isTrips()) return
    hostPanel.value = navigation
    if (pushCanvasAvailable) {
        showCanvasInTrips(trips, navigation.canvasId, navHost)
        return
    }
    navHost.navigate("canvas/${navigation.canvasId}") {
        launchSingleTop = true
    }
}
