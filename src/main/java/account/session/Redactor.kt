package account.session

/** What an account web page is opened for: the profile, or binding the e-mail a bind link carried (its token). */
sealed interface Redactor

object Profile : Redactor

data class EmailVerification(val email: String) : Redactor
