package app.map

/** A map app that can't be looked up; the chooser then shows that no map app is installed. */
class MapAppException(message: String) : Exception(message)
