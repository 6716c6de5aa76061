package app.bridge

/** The share action for a poster out of the size limits: it reports an unsent request. */
object ShareRejected : (String, (Boolean) -> Unit) -> Unit {
    override fun invoke(transaction: String, sent: (Boolean) -> Unit) {
        sent(false)
    }
}
