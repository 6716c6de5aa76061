package app.trip.ui2

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavHostController
import app.canvas.CanvasListViewModel
import app.jalvenor.LinkedCanvasNavigation

/**
 * Where the canvas view models live: the plan's store behind the activity's factory when both are
 * there, else the activity, else the local owner (the rules of OwnerLocals.currentOwner).
 */
@Composable
internal fun canvasStoreOwner(): ViewModelStoreOwner {
    val planViewModel = LocalScreenModel.current
    val activity = LocalOnBackPressedDispatcherOwner.current as? ComponentActivity
    val local = checkNotNull(LocalViewModelStoreOwner.current) { "Required value was null." }
    if (planViewModel == null || activity == null) {
        return activity ?: local
    }
    return remember(planViewModel, activity) { OwnerDelegate(planViewModel, activity) }
}

/**
 * Without the split layout a selected canvas is shown on its own route: the selection moves into
 * the route and is cleared here, so coming back to the list does not open it again.
 */
internal fun syncSelectedCanvas(trips: CanvasListViewModel, screen: PlanViewModel, navHost: NavHostController) {
    val canvasId = trips.selectedCanvasId ?: return
    if (!screen.isTrips()) return
    trips.setSelectedId(null)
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
