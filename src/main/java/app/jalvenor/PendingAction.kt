package app.jalvenor

/** An action held back until the canvas is refreshed or another day is selected. */
fun interface PendingAction {
    operator fun invoke()
}
