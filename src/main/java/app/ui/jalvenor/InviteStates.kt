package app.ui.jalvenor

/** Where an invite's preview stands; EXPIRED when the invite is gone. */
enum class PreviewState {
    LOADING,
    READY,
    EXPIRED,
    FAILED,
}

/** Where joining a trip through an invite stands; PENDING waits for the owner's approval. */
enum class JoinState {
    IDLE,
    JOINING,
    JOINED,
    PENDING,
}

/** A message to show: a string resource with the core's own text, or neither for a generic one. */
data class TextOrResource(val resId: Int? = null, val text: String? = null)
