package app.collab

/**
 * UI-friendly error payload for collaboration screens.
 */
data class CollabUiError(
    val fallback: Int,
    val message: String?,
)
