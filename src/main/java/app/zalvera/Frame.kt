/*
 * Describes what to draw at one stage: the pose of each card, the interaction and completion
 * flags, the opacities and the highlight rectangles.
 */
package app.zalvera

import androidx.compose.ui.geometry.Rect

data class Frame(
    val stage: Stage,
    val cards: List<CardPose> = emptyList(),
    val readyForAssembly: Boolean = false,
    val interactionLocked: Boolean = false,
    val isFinished: Boolean = false,
    val highlightedDayID: String? = null,
    val navigationHighlighted: Boolean = false,
    val sourceOpacity: Float = 0f,
    val whiteOpacity: Float = 0f,
    val introductionHighlight: Rect? = null,
    val navigationHighlight: Rect? = null,
    val headerReveal: Rect? = null,
    val headerRevealProgress: Float = 0f,
)
