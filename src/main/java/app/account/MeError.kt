package app.account

/** A user-facing error: a fallback string resource and an optional message from the core. */
data class MeError(val fallback: Int, val coreMessage: String?)
