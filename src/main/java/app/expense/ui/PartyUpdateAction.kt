/*
 * Edits one row of the RosterEditor's participant list, matched by key. Variant 0 takes a String
 * and renames the row; any other variant takes a Boolean and sets its active flag. Each edit hands
 * setParticipants a new list in the same order, and edits are dropped while saving or loading.
 */
package app.expense.ui

/**
 * Renames (variant 0) or toggles the matching party entry while the party form is idle.
 */
class PartyUpdateAction(
    @JvmField val mainAxisArrangement: RosterEditor,
    @JvmField val editor: ParticipantRow,
    @JvmField val toolbar: Int,
) : (Any?) -> Unit {
    override fun invoke(o: Any?) {
        when (toolbar) {
            0 -> {
                val text = o as String
                val entry = editor
                val party = mainAxisArrangement
                val key = entry.key
                if (!party.isSaving() && !party.isLoading()) {
                    val edited = party.getParticipants().map {
                        if (it.key == key) it.copy(name = text) else it
                    }
                    party.setParticipants(edited)
                    // Renaming moves the editor to mode 3 unless it is in mode 1.
                    if (party.getMode() != 1) {
                        party.selectMode(3)
                    }
                }
                return Unit
            }
            else -> {
                val checked = o as Boolean
                val entry = editor
                val party = mainAxisArrangement
                val key = entry.key
                if (!party.isSaving() && !party.isLoading()) {
                    val edited = party.getParticipants().map {
                        // Owner rows keep their active flag, so they cannot be switched off here.
                        if (it.key == key && !it.isOwner) it.copy(active = checked) else it
                    }
                    party.setParticipants(edited)
                }
                return Unit
            }
        }
    }
}
