package app.trip.ui2

/** The light band of the splash poster, chosen from the hour. */
enum class TimeOfDay {
    DAY,
    DUSK,
    NIGHT,
}
