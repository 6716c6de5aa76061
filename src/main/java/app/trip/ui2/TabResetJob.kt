/*
 * Resets the trips session whenever the current route is not "trips".
 */
package app.trip.ui2

import app.canvas.CanvasListViewModel

class TabResetJob(
    private val tripsViewModel: CanvasListViewModel,
    private val route: String,
) {
    fun run() {
        if (route != "trips") tripsViewModel.resetSession()
    }
}
