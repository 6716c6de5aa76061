package app.map

/** A map app that can take a route: its number for the core, its name and its package. */
data class TripQuery(val id: Int, val name: String, val packageName: String)
