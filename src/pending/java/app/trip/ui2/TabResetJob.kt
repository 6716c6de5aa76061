package app.trip.ui2

import com.ixtanor.ui.trips.TripsViewModel

class TabResetJob(
    private val tripsViewModel: TripsViewModel,
    private val route: String,
) {
    /**
     * Any route other than trips resets the session.
     */
    fun run() {
        if (route != "trips") tripsViewModel.resetSession()
    }
}
