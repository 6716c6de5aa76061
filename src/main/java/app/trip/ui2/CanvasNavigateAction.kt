package app.trip.ui2

import androidx.navigation.NavHostController

/** Shows a canvas on its own route (an expanded canvas leaves the split layout). */
class CanvasNavigateAction(
    private val navHost: NavHostController,
    private val kind: Int,
) : (String) -> Unit {
    override fun invoke(canvasId: String) {
        navHost.navigate("canvas/$canvasId") {
            launchSingleTop = true
        }
    }
}
