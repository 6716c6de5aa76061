package app.notice

/**
 * What the roadbooks login sheet reports for the shell to show over it: a failed sign-in, as the
 * message's string resource and the core's own message, if any.
 */
data class JalvenorNotice(val messageRes: Int, val detail: String?)
