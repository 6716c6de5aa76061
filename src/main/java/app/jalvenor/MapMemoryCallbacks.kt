package app.jalvenor

import android.content.ComponentCallbacks
import android.content.res.Configuration
import app.map.MapController

/** Forwards Android low-memory callbacks to the map view. */
class MapMemoryCallbacks(
    private val mapHost: MapController,
) : ComponentCallbacks {
    /**
     * Configuration changes are ignored. Only low memory is forwarded.
     */
    override fun onConfigurationChanged(config: Configuration) = Unit

    override fun onLowMemory() {
        // Does nothing while the controller has no map view.
        mapHost.mapView?.onLowMemory()
    }
}
