/*
 * Immutable roster row. Two rows are equal only when all seven fields match, and toString prints
 * every field under the short name Row.
 */
package app.expense.ui

data class ParticipantRow(
    val key: String,
    val participantId: String?,
    val name: String,
    val active: Boolean,
    val isOwner: Boolean,
    val isMe: Boolean,
    val sortOrder: Int
) {
    override fun toString(): String =
        "Row(key=$key, participantId=$participantId, name=$name, active=$active, isOwner=$isOwner, isMe=$isMe, sortOrder=$sortOrder)"
}
