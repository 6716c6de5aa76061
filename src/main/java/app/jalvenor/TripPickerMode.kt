package app.jalvenor

/** The wheel open on a trip item: none, its start time or its stay. Saved by ordinal. */
enum class TripPickerMode {
    NONE,
    TIME,
    DURATION,
}
