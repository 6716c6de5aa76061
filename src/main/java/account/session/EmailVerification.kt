package account.session

/** The e-mail a bind link carried, handed to the account host. */
data class EmailVerification(val email: String)
