/*
 * Holds one card's drawn state: its bounds, destination target, offset, opacity, rotation and
 * depth.
 */
package app.zalvera

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

data class CardPose(
    val card: Card,
    val bounds: Rect,
    val target: Target,
    val translation: Offset,
    val alpha: Float,
    val rotation: Float,
    val depth: Int,
)
