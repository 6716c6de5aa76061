/*
 * Relays the owner's lifecycle to the controller's map view. The controller's mapStarted and
 * rendererPaused flags turn repeated start, resume or pause calls into no-ops, and stop is handed
 * to the controller.
 */
package app.jalvenor

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.map.MapController
import app.map.MapLoadState

/** Forwards lifecycle events of the owner to the map held by [mapHolder]. */
class MapLifecycleObserver(
    private val mapHolder: MapController,
) : DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) {
        // This observer never sets mapStarted back to false.
        if (!mapHolder.mapStarted) {
            mapHolder.mapStarted = true
            mapHolder.mapView?.onStart()
            val handler = mapHolder.handler
            val loadTimeout = mapHolder.loadTimeout
            // Clearing first leaves at most one timeout posted, and none once loading has ended.
            handler.removeCallbacks(loadTimeout)
            // Re-arm the load timeout while the map is still loading.
            if (mapHolder.mapStarted && mapHolder.loadState.state == MapLoadState.LOADING) {
                handler.postDelayed(loadTimeout, 20000L)
            }
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        // rendererPaused is true from a resume until the next pause.
        if (!mapHolder.rendererPaused) {
            mapHolder.rendererPaused = true
            mapHolder.mapView?.onResume()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        if (mapHolder.rendererPaused) {
            mapHolder.rendererPaused = false
            mapHolder.mapView?.onPause()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        mapHolder.onStop()
    }
}
