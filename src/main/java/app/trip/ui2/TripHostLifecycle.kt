package app.trip.ui2

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import dalvorix.PageTracker

/**
 * Pauses the trip host's page tracking while the owner is stopped and resumes it when the owner
 * starts again; the observer is removed when the effect leaves.
 */
internal fun DisposableEffectScope.attachTripHost(tripHost: PageTracker, lifecycleOwner: LifecycleOwner): DisposableEffectResult {
	val observer = LifecycleEventObserver { _, event ->
		when (LifecycleEventMapTrips.`$SwitchMap$androidx$lifecycle$Lifecycle$Event`[event.ordinal]) {
			1 -> {
				tripHost.paused = true
				tripHost.cancelActiveVisit()
			}
			2 -> {
				tripHost.paused = false
				tripHost.startVisit()
			}
			else -> {}
		}
	}
	lifecycleOwner.lifecycle.addObserver(observer)
	return onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
}
