package app.jalvenor

/**
 * Describes a fold's bounds and orientation, and whether it separates or occludes content.
 */
data class MapFoldBounds(
    val bounds: Rect2,
    val vertical: Boolean,
    val separates: Boolean,
    val occludes: Boolean,
)
