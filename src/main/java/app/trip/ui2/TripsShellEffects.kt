package app.trip.ui2

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.canvas.CanvasListViewModel

/**
 * Going to the background retires the trip list's current transition; leaving composition removes
 * the observer and finishes the transition still current.
 */
fun observeTripsLifecycle(tripsViewModel: CanvasListViewModel, lifecycleOwner: LifecycleOwner): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_STOP) {
            // Only the current transition is retired; with none, nothing is logged.
            tripsViewModel.getCurrentTransition()?.let {
                it.analytics.logTransition("nav_retire", "background")
                tripsViewModel.finishTransition(it)
            }
        }
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    return object : DisposableEffectResult {
        override fun dispose() {
            lifecycleOwner.lifecycle.removeObserver(observer)
            tripsViewModel.getCurrentTransition()?.let {
                it.analytics.logTransition("nav_retire", "owner_disposed")
                tripsViewModel.finishTransition(it)
            }
        }
    }
}

/** The trip list's pane belongs to the trips tab: switching to another tab closes it. */
fun syncTripsSelection(tripsViewModel: CanvasListViewModel, currentRoute: String?) {
    if (currentRoute != "trips" && currentRoute in TRIP_ROUTES) tripsViewModel.closePane(tripsViewModel.pane)
}
