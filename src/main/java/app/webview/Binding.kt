/*
 * Record tying a granted document to its nonce, origin, path and session.
 */
package app.webview

data class Binding(
    val documentId: Long,
    val nonce: String,
    val origin: String,
    val path: String,
    var session: SessionIdentity,
)
