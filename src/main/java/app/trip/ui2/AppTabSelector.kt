/*
 * Handles a tab selection: moving to "trips" from another tab flags the trips list for reset, then
 * navigates to the chosen route.
 */
package app.trip.ui2

import androidx.navigation.NavHostController
import app.canvas.CanvasListViewModel

class AppTabSelector(
    private val tab: String,
    private val tripsViewModel: CanvasListViewModel,
    private val navController: NavHostController,
) : (String) -> Unit {
    override fun invoke(s: String) {
        if (s == "trips" && tab != "trips") tripsViewModel.resetPending = true
        navigateToRoute(navController, s)
    }
}
