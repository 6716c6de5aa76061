package app.login

/** A login error to show: the message's string resource and the core's own message, if any. */
data class LoginError(val messageRes: Int, val detail: String?)
