package app.ui.jalvenor

/**
 * A message for the invite screen: the core's display message when it has one, else the string
 * resource [fallback]. With no arguments it is the generic join failure.
 */
data class TextOrResource(
    val fallback: Int = R.string.join_error,
    val message: String? = null,
)
