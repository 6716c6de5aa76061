package app.jalvenor

import android.os.Bundle
import androidx.savedstate.SavedStateRegistry
import app.map.MapController
import app.map.MapDisplayOptions

/** Saves the map state and stores the camera in it under [stateKey]. */
class CameraStateSaver(
    private val real: MapController,
    private val camera: MapDisplayOptions,
    private val stateKey: String,
) : SavedStateRegistry.SavedStateProvider {
    /**
     * The camera is written into the bundle the map returns, after the map has saved its own
     * state.
     */
    override fun saveState(): Bundle = real.saveState().apply { camera.saveInto(this, stateKey) }
}
