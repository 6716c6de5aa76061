package app.zalvera

import f0.d_2

/**
 * Only stage is required; every other field defaults to empty, false, zero or null.
 */
data class Frame(
    val stage: Stage,
    val cards: List<Card> = emptyList(),
    val readyForAssembly: Boolean = false,
    val interactionLocked: Boolean = false,
    val isFinished: Boolean = false,
    val highlightedDayID: String? = null,
    val navigationHighlighted: Boolean = false,
    val sourceOpacity: Float = 0f,
    val whiteOpacity: Float = 0f,
    val introductionHighlight: d_2? = null,
    val navigationHighlight: d_2? = null,
    val headerReveal: d_2? = null,
    val headerRevealProgress: Float = 0f,
)
