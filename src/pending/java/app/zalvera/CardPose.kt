package app.zalvera

import f0.c_2
import f0.d_2

/**
 * Immutable per-card snapshot; copy() derives changed poses, equality compares every field.
 */
data class CardPose(
    val card: Card,
    val bounds: d_2,
    val target: Target,
    val translation: c_2,
    val alpha: Float,
    val rotation: Float,
    val depth: Int,
)
