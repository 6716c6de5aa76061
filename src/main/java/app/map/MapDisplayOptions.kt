package app.map

import androidx.lifecycle.SavedStateHandle

/** Display options of a trip's map, kept in the screen's saved state where there is one. */
class MapDisplayOptions(val savedState: SavedStateHandle?)
