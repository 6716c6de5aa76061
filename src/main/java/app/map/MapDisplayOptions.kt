package app.map

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle

/** Display options of a trip's map, kept in the screen's saved state where there is one. */
class MapDisplayOptions(val savedState: SavedStateHandle?) {
    // The map views' states by map key, for a view made again while this screen lives.
    private val states = HashMap<String, Bundle>()

    /** Keeps the state a map view saved when it was torn down. */
    fun putState(state: Bundle, key: String) {
        states[key] = state
        savedState?.set(key, state)
    }

    /** Writes the state kept under [key] into [bundle], which the screen's saved state carries. */
    fun saveInto(bundle: Bundle, key: String) {
        putState(Bundle(bundle), key)
    }

    /** The state kept for the map under [key], from this screen or the saved state it was made from. */
    fun stateFor(key: String): Bundle? = states[key] ?: savedState?.get<Bundle>(key)
}
