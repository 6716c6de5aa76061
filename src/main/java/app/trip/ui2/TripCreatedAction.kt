package app.trip.ui2

import androidx.navigation.NavHostController
import app.canvas.CanvasListViewModel

/**
 * Opens a newly created trip: the trips list selects it, and the canvas route replaces
 * trip-create, so Back from the trip skips the finished form.
 */
class TripCreatedAction(
    val canvasList: CanvasListViewModel,
    val controller: NavHostController,
) : (String) -> Unit {
    override fun invoke(canvasId: String) {
        canvasList.selectCanvas(canvasId)
        controller.navigate("canvas/$canvasId") {
            popUpTo("trip-create") { inclusive = true }
            launchSingleTop = true
        }
    }
}
