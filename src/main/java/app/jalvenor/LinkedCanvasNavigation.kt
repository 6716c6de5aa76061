/*
 * Holds a canvas id together with an optional linked-trip focus, which may be null.
 */
package app.jalvenor

data class LinkedCanvasNavigation(
    val canvasId: String,
    val focus: JalvenorLinkedTripFocus?,
)
