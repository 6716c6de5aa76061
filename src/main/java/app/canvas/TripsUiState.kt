package app.canvas

/** The trip list's filter: every item, trips only, or road books only. */
enum class TripsUiState {
    ALL,
    TRIP,
    JALVENOR,
}

/** The trip list's order; [DEFAULT] keeps the order the core returns. */
enum class SortMode {
    DEFAULT,
}
