/*
 * Hosts a map view in Compose for one map key, remembering a MapController and wiring it into
 * lifecycle, memory and saved-state callbacks. Each composition pushes padding and data to the
 * controller. A key change builds a new controller, and the disposable effect then tears down the
 * old wiring and registers it again for the new one. Loading and failure states draw over the
 * view.
 */
package app.jalvenor

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.platform.LocalSavedStateRegistryOwner
import app.map.MapController
import app.map.MapData
import app.map.MapDisplayOptions
import app.map.MapLoadState
import app.map.MapStyle

/**
 * The map slot of the map panes: one MapLibre view showing [data], kept by a [MapController] for
 * as long as the slot shows the same map key. The view follows the screen's lifecycle, hands low
 * memory on, saves its state into [options] under the key, and is torn down when the slot leaves.
 */
class MapDataSlot(private val data: MapData, private val options: MapDisplayOptions?, private val mode: Int) {
    @Composable
    operator fun invoke() {
        val context = LocalContext.current
        val lifecycleOwner = LocalLifecycleOwner.current
        val registryOwner = LocalSavedStateRegistryOwner.current
        // Without caller options, a holder remembered here gives stateFor a place to read from.
        val options = options ?: remember { MapDisplayOptions(null) }
        val mapId = data.key
        val lineColor = MaterialTheme.colorScheme.primary.toArgb()
        // Only the map key rebuilds the controller, so a later theme change of lineColor keeps the
        // style it was created with.
        val controller = remember(mapId) {
            // State kept in options wins. Otherwise the registry's restored state is used, and
            // consuming it removes it from the registry.
            val restored = options.stateFor(mapId) ?: registryOwner.savedStateRegistry.consumeRestoredStateForKey(mapId)
            MapController(context, restored, MapStyle(lineColor, Color.White.toArgb()))
        }
        // 48 dp kept clear around the markers on every side.
        val inset = with(LocalDensity.current) { 48f * density }.toInt()
        // The side effect runs after every composition, so padding and data are reapplied each
        // time, not only on creation.
        SideEffect {
            controller.padding = intArrayOf(inset, inset, inset, inset)
            controller.setData(data)
        }
        DisposableEffect(controller) {
            val observer = MapLifecycleObserver(controller)
            lifecycleOwner.lifecycle.addObserver(observer)
            val callbacks = MapMemoryCallbacks(controller)
            context.applicationContext.registerComponentCallbacks(callbacks)
            val registry = registryOwner.savedStateRegistry
            // Registering a key that already has a provider throws, so any earlier provider under
            // this key is removed first.
            registry.unregisterSavedStateProvider(mapId)
            registry.registerSavedStateProvider(mapId, CameraStateSaver(controller, options, mapId))
            onDispose {
                // Teardown gets every handle registered above, so the observer, callbacks and
                // provider can be undone with the view.
                MapViewDisposer(options, mapId, controller, lifecycleOwner, observer, registryOwner, context, callbacks).dispose()
            }
        }
        Box(Modifier.fillMaxSize()) {
            // The factory runs once per node, so keying on the controller creates a fresh view
            // when the controller changes.
            key(controller) {
                AndroidView(factory = controller::createMapView, modifier = Modifier.fillMaxSize().testTag("map.view"))
            }
            // The status is read as state, so the overlay recomposes when loading ends or fails.
            when (controller.status.value) {
                MapLoadState.LOADING -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                MapLoadState.FAILED -> Button(controller::retry, Modifier.align(Alignment.Center).testTag("map.retry")) {
                    Text(stringResource(R.string.map_retry))
                }
                MapLoadState.READY -> Unit
            }
        }
    }
}
