/*
 * Immutable record of a fold's rectangle plus three flags: vertical, separates and occludes.
 */
package app.jalvenor

import androidx.compose.ui.geometry.Rect

data class MapFoldBounds(
    val bounds: Rect,
    val vertical: Boolean,
    val separates: Boolean,
    val occludes: Boolean,
)
