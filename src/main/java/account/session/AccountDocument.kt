package account.session

import app.webview.SessionIdentity

internal class AccountDocument(
    val documentId: String,
    val userId: String,
    label: String,
    val session: SessionIdentity,
) {
    val seenIds: MutableSet<Any> = LinkedHashSet()

    /** The label the document was opened with, which the page's requests must carry. */
    val documentNonce: String = label

    /**
     * Returns fixed text so logs never show the ids, user or session.
     */
    override fun toString(): String = "AccountDocument(<redacted>)"
}
