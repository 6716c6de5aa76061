package app.map

/** How far a map view got with its style and data. */
enum class MapLoadState { LOADING, READY, FAILED }

/** The load state of one map view; [changed] marks a finished render not yet taken up. */
class MapLoad(var state: MapLoadState = MapLoadState.LOADING, var changed: Boolean = false)
