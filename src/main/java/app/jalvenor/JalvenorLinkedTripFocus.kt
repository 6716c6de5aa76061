package app.jalvenor

/**
 * Focus request from a Jalvenor card to a linked Trip Canvas: the canvas,
 * the saved occurrence and, when one has been chosen, the day.
 */
data class JalvenorLinkedTripFocus(
    val roadCanvasId: String,
    val occurrenceId: String,
    val dayId: String?,
)
