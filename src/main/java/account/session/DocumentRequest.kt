/*
 * Ties a request id and optional URL to its document, with status flags.
 */
package account.session

internal class DocumentRequest(
    val document: AccountDocument,
    val requestId: String,
    val url: String?,
) {
    var active: Boolean = true
    var cancelled: Boolean = false
}
