package app.trip.mode

/** How the trips shell shows its trip list; it starts [Initial]. */
enum class TripListMode {
    Initial,
}
