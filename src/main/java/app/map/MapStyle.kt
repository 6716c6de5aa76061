package app.map

/** The colours a trip map draws its routes with: the line and the casing under a selected road. */
class MapStyle(val lineColorId: Int, val casingColorId: Int)
