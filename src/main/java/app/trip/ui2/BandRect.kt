package app.trip.ui2

/** A rectangle on the splash poster, each value a fraction of the poster's size. */
data class BandRect(val x: Float, val y: Float, val width: Float, val height: Float)
