/*
 * Immutable record of an intent's id, source, document nonce and account scope, compared by all
 * four.
 */
package app.zalvera

data class JalvenorIntent(
    val intentId: String,
    val source: JalvenorSource,
    val documentNonce: String,
    val accountScope: String
)
