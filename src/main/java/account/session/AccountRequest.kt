package account.session

/** One request of an account page's bridge, as WebMessageListener parses it from the page's message. */
internal data class AccountRequest(
    val requestId: String,
    val documentNonce: String,
    val method: String,
    val params: Map<String, Any?>,
)
