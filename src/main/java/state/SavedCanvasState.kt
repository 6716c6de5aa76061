package state

import androidx.lifecycle.SavedStateHandle

/** The canvas detail's saved state, kept in the view model's [SavedStateHandle]. */
class SavedCanvasState(val savedState: SavedStateHandle)
