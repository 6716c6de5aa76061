/*
 * Immutable value grouping a reason, an intent id and a document nonce.
 */
package app.zalvera

data class JalvenorLogin(
    val reason: String,
    val intentId: String,
    val documentNonce: String,
)
