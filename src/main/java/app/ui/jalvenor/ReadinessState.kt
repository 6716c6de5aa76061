package app.ui.jalvenor

/** Where a shared trip's load stands: still loading, shown, or failed. */
enum class ReadinessState {
    LOADING,
    READY,
    FAILED,
}

/** A failed action's message from the core; null when the core gave none. */
data class ErrorState(val message: String?)
