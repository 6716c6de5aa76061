/*
 * Compose dispose action that tears down a map screen: it saves the map's state, detaches the
 * observers and callbacks registered for it, then destroys the MapView once. dispose first saves
 * state into the MapDisplayOptions under mapId. It then stops and releases the MapController
 * unless that controller's isUpdating flag is already set.
 */
package app.jalvenor;

import android.content.Context;
import androidx.compose.runtime.DisposableEffectResult;
import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistryOwner;
import org.maplibre.android.maps.MapView;
import app.map.MapController;
import app.map.MapDisplayOptions;

public final class MapViewDisposer implements DisposableEffectResult {

    /**
     * Holds the MapDisplayOptions that receives the saved map state.
     */
    public final MapDisplayOptions mapController;

    public final String mapId;

    /**
     * Holds the MapController being torn down.
     */
    public final MapController mapView;

    public final LifecycleOwner lifecycleOwner;

    public final MapLifecycleObserver observer;

    public final SavedStateRegistryOwner cacheHolder;

    public final Context context;

    public final MapMemoryCallbacks callbacks;

    public MapViewDisposer(MapDisplayOptions mapController, String str, MapController mapView, LifecycleOwner lifecycleOwner, MapLifecycleObserver mapLifecycleObserver, SavedStateRegistryOwner cacheHolder, Context context, MapMemoryCallbacks mapMemoryCallbacks) {
        this.mapController = mapController;
        this.mapId = str;
        this.mapView = mapView;
        this.lifecycleOwner = lifecycleOwner;
        this.observer = mapLifecycleObserver;
        this.cacheHolder = cacheHolder;
        this.context = context;
        this.callbacks = mapMemoryCallbacks;
    }

    @Override
    public final void dispose() {
        MapController mapController = this.mapView;
        // State is saved before the isUpdating check, so it is stored on every dispose, even when
        // teardown was already done.
        this.mapController.putState(mapController.saveState(), this.mapId);
        this.lifecycleOwner.getLifecycle().removeObserver(this.observer);
        // mapId is the same key used for the saved state above.
        this.cacheHolder.getSavedStateRegistry().unregisterSavedStateProvider(this.mapId);
        this.context.getApplicationContext().unregisterComponentCallbacks(this.callbacks);
        // A set isUpdating marks a controller already torn down; returning here keeps onDestroy
        // from running twice.
        if (mapController.isUpdating) {
            return;
        }
        MapController safeRender = mapController;
        safeRender.onStop();
        // Set before the cleanup below, so a later dispose stops at the check above.
        safeRender.isUpdating = true;
        // Increases requestCount by one, for example from 3 to 4.
        safeRender.requestCount++;
        // A null token removes every pending callback and message on this handler.
        safeRender.handler.removeCallbacksAndMessages(null);
        MapView mapView = safeRender.mapView;
        if (mapView != null) {
            // Each MapView call is null-checked because mapView may already be null.
            mapView.removeCallbacks(safeRender.refreshTask);
        }
        MapView mapView2 = safeRender.mapView;
        if (mapView2 != null) {
            mapView2.removeCallbacks(safeRender.readyTask);
        }
        MapView mapView3 = safeRender.mapView;
        if (mapView3 != null) {
            mapView3.onDestroy();
        }
        // Dropping both references lets the destroyed view and map be collected; any later dispose
        // returns early anyway.
        safeRender.mapView = null;
        safeRender.map = null;
    }
}
