/*
 * Immutable value pairing a kind string with an id string; equality compares both.
 */
package app.zalvera

data class JalvenorSource(
    val kind: String,
    val id: String,
)
